package com.torroto.shops.wehkamp.dto;

/**
 * Type of WehkampRefinementGroupDTO.maxMinRefinement, which nothing sets.
 */
public class MaxMinRefinementDTO {

}
