/*
 * Lets plugin expressions test whether a UML Property has an applied stereotype whose simple name
 * equals the expected value; any other receiver type is logged and tests false.
 */
package at.vres.asid.profiles.inout;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.uml2.uml.Property;

public class StereotypePropertyTester extends PropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if (receiver instanceof Property) {
            var prop = (Property) receiver;
            return prop.getAppliedStereotypes().stream().anyMatch(it -> it.getName().equals(expectedValue));
        }
        System.err.println(
                "Unexpected Type for StereotypePropertyTester - Found: " + receiver.getClass().getCanonicalName());
        return false;
    }

}
