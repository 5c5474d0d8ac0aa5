/*
 * Checks a requisite by loading a JDBC driver and opening a connection. It then runs a SQL query,
 * all taken from configuration. Each setting is resolved by key through getConfigurationValue from
 * the requisite and the supplied values, then collected into a map that isPropertiesValid must
 * accept before anything connects. The check returns true only when the query executes without a
 * caught exception; its rows are not read. Resources opened are closed in the finally block, and
 * the driver registered for the check is deregistered.
 */
package com.valsanor.container.requisitesCheckers.dbSqlQuery;

import com.valsanor.container.RequisiteChecker;
import com.valsanor.container.dto.RequisiteDto;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class CheckRequisiteDbSqlQuery implements RequisiteChecker {

    /**
     * Each key names one configuration setting and is used both to look it up and to store it in
     * propertyMap.
     */
    private final static String DRIVER_CLASS = "driverClass";

    private final static String CONNECTION_URL = "DatasourceConnectionUrl";

    private final static String SCHEMA = "DatasourceSchema";

    private final static String USERNAME = "DatasourceConnectionUsername";

    private final static String PASSWORD = "DatasourceConnectionPassword";

    private final static String SQL_QUERY = "sqlQuery";

    @Override
    public boolean checkRequisite(RequisiteDto requisite, Map<String, String> valuesProperties) {
        System.out.println(getClass().getName() + ", checking requisite " + requisite.name);
        boolean retValue = false;

        // The map receives all six keys, even when a resolved value is null.
        HashMap<String, String> propertyMap = new HashMap<>();

        propertyMap.put(DRIVER_CLASS, getConfigurationValue(DRIVER_CLASS, requisite, valuesProperties));
        propertyMap.put(CONNECTION_URL, getConfigurationValue(CONNECTION_URL, requisite, valuesProperties));
        propertyMap.put(SCHEMA, getConfigurationValue(SCHEMA, requisite, valuesProperties));
        propertyMap.put(USERNAME, getConfigurationValue(USERNAME, requisite, valuesProperties));
        propertyMap.put(PASSWORD, getConfigurationValue(PASSWORD, requisite, valuesProperties));
        propertyMap.put(SQL_QUERY, getConfigurationValue(SQL_QUERY, requisite, valuesProperties));

        // When validation fails, no driver is loaded and the result stays false.
        if(isPropertiesValid(requisite, propertyMap)) {
            Connection connection = null;
            Driver driver = null;
            Statement statement = null;
            ResultSet result = null;

            try {
                //load and register the configured driver before connecting
                driver = (Driver) Class.forName(propertyMap.get(DRIVER_CLASS)).newInstance();
                // Registering makes the newly built instance available to
                // DriverManager.getConnection, which picks a driver from the registered ones by
                // URL.
                DriverManager.registerDriver(driver);

                connection = DriverManager.getConnection(propertyMap.get(CONNECTION_URL), propertyMap.get(USERNAME), propertyMap.get(PASSWORD));
                statement = connection.createStatement();
                result = statement.executeQuery(propertyMap.get(SQL_QUERY));
                // Success means only that the statement ran and returned a result set.
                retValue = true;
            } catch (SQLException | IllegalAccessException | InstantiationException | ClassNotFoundException e) {
                System.out.println("Couldn't connect to mySql server - " + e.getMessage());
            } finally {
                // Closes in reverse order of opening: result, statement, then connection. Each
                // step is skipped when that resource was never created.
                try {
                    if(result != null) {
                        result.close();
                    }
                    if(statement != null) {
                        statement.close();
                    }
                    if(connection != null) {
                        connection.close();
                    }
                    // Deregistering removes this check's driver instance so it does not stay
                    // registered after the check.
                    if(driver != null) {
                        DriverManager.deregisterDriver(driver);
                    }
                } catch (SQLException e) {
                    System.out.println("Couldn't close the connection to mySql server - " + e.getMessage());
                }
            }

        } else {
            System.out.println(requisite.name + " config is not valid");
        }
        System.out.println(getClass().getName() + ", checked requisite " + requisite.name + ", result: " + retValue);
        return retValue;
    }

}
