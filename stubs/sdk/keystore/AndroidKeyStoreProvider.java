/*
 * The AES KeyGenerator puts random key bytes under the spec's alias in one static map, which the
 * KeyStore reads, lists and deletes from. install() swaps the provider and empties the map, so
 * keys last at most one process.
 */
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the device's AndroidKeyStore, which Robolectric lacks: a JCA provider of that name
 * with a KeyStore and an AES KeyGenerator that takes a KeyGenParameterSpec. Keys are kept in
 * memory by alias. Install it from code that runs inside Robolectric's sandbox.
 */
public final class AndroidKeyStoreProvider extends Provider {
    private static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for AndroidKeyStore");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /** Installs a fresh provider, with no keys left from an earlier run. */
    public static void install() {
        Security.removeProvider("AndroidKeyStore");
        KEYS.clear();
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int keySize;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // Only the alias and size are read; the spec's purposes, block modes and paddings,
            // which AndroidKeyStore enforces on use, are ignored.
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            keySize = spec.getKeySize() > 0 ? spec.getKeySize() : 256;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[keySize / 8];
            new SecureRandom().nextBytes(bytes);
            // getEncoded gives these bytes, unlike AndroidKeyStore keys, which expose no material.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            KEYS.put(alias, key);
            return key;
        }
    }

    public static final class Store extends java.security.KeyStoreSpi {
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }
    }
}
