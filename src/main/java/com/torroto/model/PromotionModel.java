package com.torroto.model;

import java.io.Serializable;

/**
 * Element type of ProductModel.promotions, which nothing fills.
 */
public class PromotionModel implements Serializable {
}
