// Stand-in for the station's certificate manager: gives the user trust store.
package javax.baja.security.crypto;

public final class CertManagerFactory
{
  public static CertManagerFactory getInstance() { return INSTANCE; }

  public TrustStore getUserTrustStore() { return USER_TRUST_STORE; }

  private static final CertManagerFactory INSTANCE = new CertManagerFactory();
  private static final TrustStore USER_TRUST_STORE = new TrustStore("userTrustStore");

  private CertManagerFactory() {}
}
