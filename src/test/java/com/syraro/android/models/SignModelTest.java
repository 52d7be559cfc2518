/*
 * Checks how SignModel builds a request body from alternating key and value arguments. By default
 * the parameters become base64 RNCryptor v3 text under "param". With flags they stay a plain JSON
 * object. className and methodName come from the URL's path, and the signature is an md5 over
 * them, the timestamp and the body. Nothing here is sent anywhere.
 */
package com.syraro.android.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * The signed request body every call sends: {"param": RNCryptor v3 text | plain JSON} and its md5 signature.
 */
@RunWith(RobolectricTestRunner.class)
public class SignModelTest {

    /**
     * Only the path's last two segments, account and login, matter to the assertions. The host is
     * never contacted.
     */
    private static final String URL = "http://127.0.0.1:1/v1/account/login";

    /** What the server does: base64, then RNCryptor v3 with the app's password. */
    private static String serverDecrypt(String param) throws Exception {
        // The MIME decoder accepts line breaks inside base64 text, where the basic decoder would
        // reject them.
        byte[] plain = new AES256JNCryptor().decryptData(Base64.getMimeDecoder().decode(param),
                "CLIENT_KEY_PLACEHOLDER".toCharArray());
        return new String(plain, StandardCharsets.UTF_8);
    }

    @Test
    public void encryptedBodyDecryptsToTheParameters() throws Exception {
        // The arguments pair up as mobile with 13800000000 and password with secret, so the
        // decrypted object must hold exactly these two fields.
        SignModel model = new SignModel(URL, "mobile", "13800000000", "password", "secret");

        String param = new JSONObject(model.params).getString("param");
        JSONObject sent = new JSONObject(serverDecrypt(param));
        assertEquals("13800000000", sent.getString("mobile"));
        assertEquals("secret", sent.getString("password"));
        assertEquals(2, sent.length());
        // the app's own decrypt reads it back too
        assertEquals(sent.toString(), new JSONObject(SignModel.getRNDecrypt(param)).toString());
    }

    @Test
    public void unencryptedBodyCarriesTheJsonObject() throws Exception {
        // With these two flags the body stays a plain JSON object and anonymous is true. The
        // trailing key "dangling" has no value and is dropped, so only inviteCode remains.
        SignModel model = new SignModel(URL, true, false, "inviteCode", "805119", "dangling");

        JSONObject param = new JSONObject(model.params).getJSONObject("param");
        assertEquals("805119", param.getString("inviteCode"));
        assertEquals(1, param.length());
        assertEquals(true, model.anonymous);
    }

    @Test
    public void signatureIsMd5OfClassMethodTimestampAndBody() throws Exception {
        SignModel model = new SignModel(URL, "mobile", "13800000000");

        assertEquals("account", model.className);
        assertEquals("login", model.methodName);
        // BigInteger drops leading zero digits, so %032x pads the result back to 32 hex
        // characters. For example, a digest starting with byte 0x0a keeps its leading "0a".
        String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(("account" + "login" + model.timestamp + model.params).getBytes(StandardCharsets.UTF_8))));
        assertEquals(expected, model.signature);
        long now = System.currentTimeMillis() / 1000;
        // The timestamp is in seconds; the delta of 5 covers the time between building the model
        // and this check.
        assertEquals(now, Long.parseLong(model.timestamp), 5);
    }

    @Test
    public void eachEncryptionIsFresh() {
        // RNCryptor v3 draws a new salt and IV each time, so equal params never give equal text
        assertNotEquals(SignModel.getRNCryptor("{}"), SignModel.getRNCryptor("{}"));
    }
}
