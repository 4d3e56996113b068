/*
 * Holds a fixed table from short error codes to English messages, filled once by the static
 * initializer when the class loads. Each code is a two-letter prefix followed by four digits, and
 * callers look up a code string to get its message. The field is a public mutable map, so any code
 * can add or replace entries at run time.
 */
package com.torroto.shops.bol.utils;

import java.util.Hashtable;
import java.util.Map;

public class Errors {

    /**
     * Hashtable synchronizes each call and rejects null keys and values, so get(null) throws
     * NullPointerException; an unknown non-null code returns null.
     */
    public static final Map<String, String> errors = new Hashtable<String, String>();

    static {
        // Keys must stay unique, because a second put with the same code silently replaces the
        // earlier message.
        errors.put("AC9001", "No addresses found");
        errors.put("AC9002", "No payment methods found");
        errors.put("AC9003", "Empty wish list");
        errors.put("AC9004", "Failed to add item to wish list");
        errors.put("AC9005", "Failed to remove item from wish list");
        errors.put("AC9006", "Failed to get account");

        // PR0002 and PR0003 carry only a dash, so a caller showing the message gets no description
        // for these codes.
        errors.put("PR0002", "-");
        errors.put("PR0003", "-");
        errors.put("PR0004", "Failed to retrieve addresses");
        errors.put("PR0005", "No valid bank accounts available");
        errors.put("PR0006", "No valid payment methods available");
        errors.put("PR0007", "Unknown action");
        // Several codes share one message (PR0008 and PR0009, CH0011 and CH0012, CA0007 and
        // CA0008), so a message cannot be mapped back to a single code.
        errors.put("PR0008", "Unable to parse XML");
        errors.put("PR0009", "Unable to parse XML");
        errors.put("PR0010", "Unable to generate XML");
        errors.put("PR0011", "Invalid offset/range for order history");

        errors.put("PR0012", "Failed  to remove item from WL");
        errors.put("PR0013", "Unable to set the value for subscription for the given email address");
        errors.put("PR0014", "Unable to set the value for subscriptions for the given email address");
        errors.put("PR0015", "Unable to set/update the subscription for the given email address + newsletter");
        errors.put("PR0016", "Unable to set/update all subscriptions for the given email address");

        errors.put("AU9001", "Invalid login request");
        errors.put("AU9002", "Invalid logout request");
        errors.put("AU9003", "Invalid login with token request");

        // Insertion order has no effect on lookups, so PR0001 placed here is found like the other
        // PR codes.
        errors.put("PR0001", "Failed to login");


        //Checkout
        errors.put("CH9001", "Unable to add item to basket");
        errors.put("CH9002", "Unable to set addresses");
        errors.put("CH9003", "Unable to complete order");
        errors.put("CH9004", "Unable to get basket");
        errors.put("CH9005", "Unable to remove item from basket");
        errors.put("CH9006", "Unable to change item quantity in basket");
        // CH and CA codes use both a 9xxx and a 0xxx series, numbered independently; AC and AU use
        // only 9xxx, and PR, SE and IC only 0xxx.
        errors.put("CH0001", "Failed to add commerce item");
        errors.put("CH0002", "Failed to set default addresses");
        errors.put("CH0003", "Error while processing order");
        errors.put("CH0004", "Availability of item has changed");
        errors.put("CH0005", "Unrecoverable CI exception");
        errors.put("CH0006", "Erroneous payment method");
        errors.put("CH0007", "Failed to retrieve basket");
        errors.put("CH0008", "Failed to remove CI");
        errors.put("CH0009", "Failed to change quantity of CI");

        errors.put("CH0010", "Unknown action");
        errors.put("CH0011", "Unable to parse XML");
        errors.put("CH0012", "Unable to parse XML");
        errors.put("CH0013", "Unable to generate XML");
        errors.put("CH0014", "Unable to set referrer");
        errors.put("CH0015", "Unable to modify basket");

        //Catalog
        errors.put("CA9001", "No search results");
        errors.put("CA9002", "No product list");
        errors.put("CA9003", "No product found");

        errors.put("CA0001", "");
        errors.put("CA0002", "Missing section");
        errors.put("CA0003", "Missing section info");
        errors.put("CA0004", "No product found");
        errors.put("CA0005", "No product id");

        errors.put("CA0006", "Unknown action");
        errors.put("CA0007", "Unable to parse XML");
        errors.put("CA0008", "Unable to parse XML");
        errors.put("CA0009", "Unable to generate XML");
        errors.put("CA0010", "Invalid dimension type");

        //Security
        errors.put("SE0001", "Security/Validation exception");
        errors.put("SE0002", "Invalid request");
        errors.put("SE0003", "Illegal argument");

        //Connection
        errors.put("IC0001", "Connection exception");
    }


}
