// Stand-in for the station framework's session with a host.
package javax.baja.naming;

public interface BISession
{
}
