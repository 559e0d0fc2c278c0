package com.subao.common.intf;

/**
 * Stand-in for the accelerator SDK's product-list data class, which is outside this project.
 */
public class ProductList {
}
