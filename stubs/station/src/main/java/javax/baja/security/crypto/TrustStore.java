// Stand-in for a station trust store: certificates by alias, each a file <alias>.pem in a folder of the station home.
package javax.baja.security.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.baja.sys.Sys;

public final class TrustStore
{
  TrustStore(String folder) { this.folder = folder; }

  /** The certificate of an alias, or null when the store has none. */
  public X509Certificate getCertificate(String alias)
    throws IOException, CertificateException
  {
    File file = new File(new File(Sys.getStationHome(), folder), alias + ".pem");
    if (!file.isFile()) return null;
    try (InputStream in = new FileInputStream(file))
    {
      return (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(in);
    }
  }

  private final String folder;
}
