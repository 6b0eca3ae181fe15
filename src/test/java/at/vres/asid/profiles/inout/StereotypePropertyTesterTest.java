/*
 * Checks the property tester's "hasStereotype" test against the example model, with "AsidOutput"
 * as the expected value. It returns true for position, which has that stereotype, and false both
 * for speed, which lacks it, and for the class Car, which is not a property.
 */
package at.vres.asid.profiles.inout;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.papyrus.infra.core.resource.ModelSet;
import org.eclipse.uml2.uml.util.UMLUtil;
import org.junit.jupiter.api.Test;

class StereotypePropertyTesterTest {

    @Test
    void testsForAnAppliedStereotypeOnPropertiesOnly() {
        // createFileURI is given an absolute path built from the working directory, so the test
        // must run from the project root.
        Resource demo = new ModelSet().loadModel(URI.createFileURI(new File("example/demo.uml").getAbsolutePath()))
                .lookupRoot().eResource();
        var tester = new StereotypePropertyTester();

        assertTrue(tester.test(element(demo, "Demo::Car::position"), "hasStereotype", null, "AsidOutput"));
        assertFalse(tester.test(element(demo, "Demo::Car::speed"), "hasStereotype", null, "AsidOutput"));
        assertFalse(tester.test(element(demo, "Demo::Car"), "hasStereotype", null, "AsidOutput"));
    }

    private static Object element(Resource resource, String qualifiedName) {
        // Returns the first element with that qualified name; throws if there is none.
        return UMLUtil.findNamedElements(resource, qualifiedName).iterator().next();
    }
}
