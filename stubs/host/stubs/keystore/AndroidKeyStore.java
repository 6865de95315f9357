// Stand-in for the device's Android keystore for runs under Robolectric: a JCA provider named
// "AndroidKeyStore" (KeyStore + RSA KeyPairGenerator) that keeps real JDK RSA keys in memory.
package stubs.keystore;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStore {
  private static final String NAME = "AndroidKeyStore";
  private static final Map<String, KeyStore.PrivateKeyEntry> KEYS = new ConcurrentHashMap<>();

  private AndroidKeyStore() {}

  /** Registers the provider once; replaces one left by another class loader (Robolectric sandbox). */
  public static synchronized void install() {
    Provider old = Security.getProvider(NAME);
    if (old != null && old.getClass() == JcaProvider.class) return;
    if (old != null) Security.removeProvider(NAME);
    Security.addProvider(new JcaProvider());
  }

  /** Drops all stored keys. */
  public static void clear() {
    KEYS.clear();
  }

  private static final class JcaProvider extends Provider {
    @SuppressWarnings("deprecation")
    JcaProvider() {
      super(NAME, 1.0, "In-memory stand-in for the Android keystore");
      // Only a KeyStore and an RSA KeyPairGenerator are registered, while Android's provider also
      // offers EC key pairs and AES and HMAC key generators, none of which exist in this stub.
      put("KeyStore." + NAME, Store.class.getName());
      put("KeyPairGenerator.RSA", Generator.class.getName());
    }
  }

  public static final class Generator extends KeyPairGeneratorSpi {
    private String alias;
    private int keySize = 2048;

    /**
     * A bare key size is refused here with UnsupportedOperationException; Android's own keystore
     * generator also refuses it, but with IllegalArgumentException.
     */
    @Override
    public void initialize(int keysize, SecureRandom random) {
      throw new UnsupportedOperationException("initialize with a KeyGenParameterSpec");
    }

    @Override
    @SuppressWarnings("deprecation")
    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidAlgorithmParameterException {
      // Only the alias and key size are read from the spec; Android also enforces the spec's
      // purposes, digests, paddings and validity dates, all of which this stub ignores.
      int size;
      if (params instanceof KeyGenParameterSpec) {
        alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        size = ((KeyGenParameterSpec) params).getKeySize();
      } else if (params instanceof KeyPairGeneratorSpec) {
        alias = ((KeyPairGeneratorSpec) params).getKeystoreAlias();
        size = ((KeyPairGeneratorSpec) params).getKeySize();
      } else {
        throw new InvalidAlgorithmParameterException("Unsupported spec: " + params);
      }
      if (size > 0) keySize = size;
    }

    @Override
    public KeyPair generateKeyPair() {
      if (alias == null) throw new IllegalStateException("Not initialized");
      try {
        // Keys come from the JDK's software RSA generator, so the private key is an ordinary key
        // whose encoding can be read, unlike Android keystore keys, whose getEncoded gives null.
        KeyPairGenerator jdk = KeyPairGenerator.getInstance("RSA");
        jdk.initialize(keySize);
        KeyPair pair = jdk.generateKeyPair();
        KEYS.put(alias, new KeyStore.PrivateKeyEntry(
            pair.getPrivate(), new Certificate[] {new PublicKeyCertificate(pair.getPublic())}));
        return pair;
      } catch (NoSuchAlgorithmException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  public static final class Store extends KeyStoreSpi {
    @Override
    public void engineLoad(InputStream stream, char[] password) {}

    @Override
    public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
      return KEYS.get(alias);
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
      KeyStore.PrivateKeyEntry e = KEYS.get(alias);
      return e == null ? null : e.getPrivateKey();
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
      KeyStore.PrivateKeyEntry e = KEYS.get(alias);
      return e == null ? null : e.getCertificateChain();
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
      KeyStore.PrivateKeyEntry e = KEYS.get(alias);
      return e == null ? null : e.getCertificate();
    }

    @Override
    public void engineDeleteEntry(String alias) {
      KEYS.remove(alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
      return Collections.enumeration(new ArrayList<>(KEYS.keySet()));
    }

    @Override
    public boolean engineContainsAlias(String alias) {
      return KEYS.containsKey(alias);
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

    /**
     * Always null, whereas Android returns the date the entry was created.
     */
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

    /**
     * Android looks up the alias that holds the given certificate; this stub throws instead.
     */
    @Override
    public String engineGetCertificateAlias(Certificate cert) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
      throw new UnsupportedOperationException();
    }
  }

  /** Carries the public key, as the keystore's self-signed certificate does on a device. */
  private static final class PublicKeyCertificate extends Certificate {
    private final PublicKey key;

    PublicKeyCertificate(PublicKey key) {
      super(NAME);
      this.key = key;
    }

    @Override
    public PublicKey getPublicKey() {
      return key;
    }

    @Override
    public byte[] getEncoded() {
      return key.getEncoded();
    }

    @Override
    public void verify(PublicKey key) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void verify(PublicKey key, String sigProvider) {
      throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
      return "PublicKeyCertificate[" + key.getAlgorithm() + "]";
    }
  }
}
