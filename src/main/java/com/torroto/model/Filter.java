package com.torroto.model;

import java.io.Serializable;

/**
 * Marker for what a filter list offers: a RefinementModel or a MaxMinRefinementModel.
 */
public interface Filter extends Serializable {
}
