// Stand-in for the Papyrus modeller (host program).
package org.eclipse.papyrus.infra.core.resource;

public class NotFoundException extends Exception {
    public NotFoundException(String message) {
        super(message);
    }
}
