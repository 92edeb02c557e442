// Stand-in for the XDS.a document registry (ebXML Registry 2.1 over SOAP): a server that cannot be had here.
package xds.registry.standin;

/** A request the registry refuses: becomes a Failure RegistryResponse with one RegistryError. */
final class RegistryException extends RuntimeException {
    final int errorCode;      // 400, 404 or 500
    final String codeContext; // the failing input (an id, the SQL...)

    RegistryException(int errorCode, String codeContext, String message) {
        super(message);
        this.errorCode = errorCode;
        this.codeContext = codeContext;
    }
}
