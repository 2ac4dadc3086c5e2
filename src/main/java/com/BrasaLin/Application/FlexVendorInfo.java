/*
 * Supplies the licence client with the product's vendor data by inheriting all of it from
 * VendorInfo.
 */
package com.BrasaLin.Application;

import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;

/**
 * The product's vendor data for the licence client.
 */
public class FlexVendorInfo extends VendorInfo {
    public FlexVendorInfo() throws FlexlmException {
        super();
    }
}
