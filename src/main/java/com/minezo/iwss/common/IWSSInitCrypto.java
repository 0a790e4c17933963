/*
 * Runs the startup crypto checks in order: OID setup, JRE crypto, then default PKCS12 support. Any
 * exception stops the sequence, is logged as a configuration problem through the keeper and yields
 * false. The class only holds static names and cannot be instantiated.
 */
package com.minezo.iwss.common;

import com.minezo.datahandlers.oid.OID;
import com.minezo.framework.BasicCryptoInit;
import com.minezo.framework.keeper.Keeper;

public abstract class IWSSInitCrypto
{
    // JCA/JCE types
    public static final String PROVIDER_JCE_BC = "BC";
    public static final String KEYSTORE_JCE_BCPKCS12 = "BCPKCS12";

    // JCE algorithms
    public static final String ALG_JCE_PBEWITHSHAAND3_KEYTRIPLEDES_CBC = "PBEWITHSHAAND3-KEYTRIPLEDES-CBC";
    public static final String ALG_JCE_PBEWITHSHAAND40BITRC2_CBC = "PBEWITHSHAAND40BITRC2-CBC";


    private IWSSInitCrypto()
    {
    }

    public static boolean init(Keeper keeper)
    {
        try {
            OID.init();

            BasicCryptoInit.checkJRECrypto(keeper);
            BasicCryptoInit.checkDefaultPKCS12Support(keeper);

            return true;
        } catch (Exception ex) {
            keeper.processProblem.log("CONFIGURATION PROBLEMS:\n{0}", ex.toString(), ex);
            return false;
        }
    }
}
