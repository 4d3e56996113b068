package com.torroto.shops.wehkamp.dto;

/**
 * Element type of WehkampPageDTO.miniProducts, which nothing fills.
 */
public class MiniProduct {

}
