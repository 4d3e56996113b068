package com.torroto.model;

import java.io.Serializable;

/**
 * Element type of ProductModel.entities, which nothing fills.
 */
public class EntityGroupModel implements Serializable {
}
