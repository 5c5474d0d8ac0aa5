/*
 * Holds the requisites list, which stays null until it is assigned.
 */
package com.valsanor.container.dto;

import java.util.List;

public class RequisitesDto {

    public List<RequisiteDto> requisites;
}
