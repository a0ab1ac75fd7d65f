/*
 * Checks the app's signature by comparing a string resource with the SHA-1 fingerprint of the
 * first certificate in its package signatures. getSignatureHash parses that certificate as X.509,
 * digests its full encoded form and formats the digest through toHex, logging each failure.
 * isSignatureValid is false whenever the hash is null, since equals(null) returns false.
 */
package com.torverex.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.torverex.base.IFLogger;
import com.torverex.base.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CertChecker {
    private static String toHex(byte[] bytes) {
        StringBuilder s = new StringBuilder(bytes.length * 2);
        for (int n = 0; n < bytes.length; n++) {
            // Integer.toHexString sign-extends negative bytes, so -1 gives "ffffffff". Only the
            // last two digits are kept and single digits get a leading zero, so bytes 0x0A and
            // 0xFF give "0A:FF".
            String h = Integer.toHexString(bytes[n]);
            int l = h.length();
            if (l == 1) h = "0" + h;
            if (l > 2) h = h.substring(l - 2, l);
            s.append(h.toUpperCase());
            if (n < bytes.length - 1) s.append(':');
        }
        return s.toString();
    }

    public static boolean isSignatureValid(Context context) {
        return ApplicationHolder.getApplication().getString(R.string.__fine_cert_sha_1).equals(getSignatureHash(context));
    }

    /**
     * @return The colon-separated SHA1 fingerprint of the app's first signing certificate.
     */
    private static String getSignatureHash(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        // GET_SIGNATURES fills packageInfo.signatures with the signing certificates.
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            IFLogger.error("CertChecker", e.getMessage());
        }
        Signature[] signatures = packageInfo.signatures;
        // Only the first certificate is fingerprinted; any others are ignored.
        byte[] certBytes = signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(certBytes);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (Exception e) {
            IFLogger.error("CertChecker", e.getMessage());
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (Exception e) {
            IFLogger.error("CertChecker", e.getMessage());
        }
        String hexString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // The digest covers the whole DER-encoded certificate, which is how a certificate
            // fingerprint is usually formed.
            byte[] publicKey = md.digest(c.getEncoded());
            hexString = toHex(publicKey);
        } catch (NoSuchAlgorithmException e1) {
            IFLogger.error("CertChecker", e1.getMessage());
        } catch (CertificateEncodingException e) {
            IFLogger.error("CertChecker", e.getMessage());
        }
        return hexString;
    }

}
