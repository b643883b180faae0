// Stand-in for the station framework's call context (who changes a slot, and how).
package javax.baja.sys;

public interface Context
{
}
