/*
 * Runs the input and output options menu entries end to end and checks what they store. Before
 * each test, the example model and its profile are copied into a temporary folder. Each test
 * queues answers for the dialogs it expects and then starts WorkbenchStart, which loads the copy,
 * selects the named element, runs the plugin.xml handler for the menu label and saves the file.
 * The answers record what the dialogs showed in the seen map, and the tests then reload the saved
 * file to check what was written.
 */
package at.vres.asid.profiles.inout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.vres.asid.profiles.inout.uml.EditInOutOptionsUmlEdit;
import at.vres.asid.profiles.inout.view.EditInOutLatexPreview;
import at.vres.asid.profiles.inout.view.EditInOutOptionsRawDTO;

import host.WorkbenchStart;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.papyrus.emf.facet.custom.metamodel.v0_2_0.internal.treeproxy.EObjectTreeElement;
import org.eclipse.papyrus.infra.core.resource.ModelSet;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.util.UMLUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs, run as the start runs them: the menu entry's handler on the selected element of a copy
 * of the example model, its dialogs answered from the display's own thread.
 */
class InputEditHandlerTest {

    /**
     * JUnit gives every test a fresh folder, so saving the model never touches the example files
     * and copying never collides with an earlier copy.
     */
    @TempDir
    Path dir;
    /**
     * Set by copyExample; passed to the start as its first argument and reloaded from disk by
     * load.
     */
    Path model;
    /**
     * Carries what the dialog answers saw, under keys such as "unit", "error" or "message", to the
     * assertions made after the start returns.
     */
    final Map<String, Object> seen = new ConcurrentHashMap<>();
    /**
     * This is the same default display that WorkbenchStart.main asks for, so timers queued on it
     * run on the display that shows the handler's dialogs.
     */
    final Display display = Display.getDefault();

    @BeforeEach
    void copyExample() throws Exception {
        // The source paths are relative to the working directory. The relative layout under dir is
        // the same as in the project, so the copied model finds its profile the way the original
        // does.
        for (String file : new String[] {"example/demo.uml", "profiles/asid-profiles.profile.uml"}) {
            // Files.copy does not create missing parent folders.
            Files.createDirectories(dir.resolve(file).getParent());
            Files.copy(Path.of(file), dir.resolve(file));
        }
        model = dir.resolve("example/demo.uml");
    }

    @Test
    void createInputStoresTheEnteredUnitAsJson() throws Exception {
        // The answer must be queued before start, because start returns only after the handler and
        // the save are done.
        whenOpen("ASID UI Options - Create Input", shell -> {
            seen.put("unit", controls(shell, Text.class).get(0).getText());
            controls(shell, Text.class).get(0).setText("km/h");
            press(shell, "OK");
        });
        start("Demo::Car::speed", "Create Input");

        // A property with no stored options shows "No unit" in the field.
        assertEquals("No unit", seen.get("unit"));
        Property speed = (Property) element(load(), "Demo::Car::speed");
        // The options are stored as a JSON string in the stereotype's metadata value; getDTO reads
        // it back into the same unit.
        assertEquals("{\"unit\":\"km/h\",\"isLatexUnit\":false}",
                speed.getValue(speed.getAppliedStereotype("asid-profiles::AsidInput"), "metadata"));
        assertEquals("km/h", EditInOutOptionsUmlEdit.getDTO(speed, true).unit);
    }

    @Test
    void editOutputShowsAndReplacesTheStoredOptions() throws Exception {
        // In the example model, position already has options with a LaTeX unit, so the dialog must
        // show them before they are replaced.
        whenOpen("ASID UI Options - Edit Output", shell -> {
            seen.put("unit", controls(shell, Text.class).get(0).getText());
            seen.put("latex", latexToggle(shell).getSelection());
            controls(shell, Text.class).get(0).setText("m");
            latexToggle(shell).setSelection(false);
            press(shell, "OK");
        });
        start("Demo::Car::position", "Edit Output");

        assertEquals("\\frac{m}{s}", seen.get("unit"));
        assertEquals(true, seen.get("latex"));
        // false selects the output options, matching the Edit Output entry.
        EditInOutOptionsRawDTO stored = stored("Demo::Car::position", false);
        assertEquals("m", stored.unit);
        assertFalse(stored.isLatexUnit);
    }

    @Test
    void latexPreviewRendersValidUnitsAndReportsErrors() throws Exception {
        // A one-element array lets the supplier see the unit change between the two renders.
        String[] unit = {"\\frac{m}{s}"};
        Shell shell = new Shell(display);
        var preview = new EditInOutLatexPreview(shell, SWT.NONE, () -> unit[0]);

        String png = preview.toPng(null);
        assertNotNull(png);
        // toPng returns the path of the written image; 0x89 is the first byte of the PNG file
        // signature.
        assertEquals(0x89, Files.readAllBytes(Path.of(png))[0] & 0xff);
        unit[0] = "\\nounit";
        // With an unknown command, rendering fails: toPng returns null and the preview shows a
        // label starting "Latex Error: ", which also serves as the assertion message.
        assertNull(preview.toPng(null));
        assertTrue(texts(shell).startsWith("Latex Error: "), texts(shell));
        shell.dispose();
    }

    @Test
    void okWithAnUnparsableLatexUnitShowsTheErrorAndStoresNothing() throws Exception {
        whenOpen("ASID UI Options - Create Input", shell -> {
            controls(shell, Text.class).get(0).setText("\\nounit");
            latexToggle(shell).setSelection(true);
            // The inner answer is queued before OK is pressed, so it is already polling when the
            // error box opens.
            whenOpen("ASID Options", error -> {
                seen.put("error", texts(error));
                press(error, "OK");
            });
            press(shell, "OK");
            // After the error, the options dialog must still be undisposed; Cancel then closes it
            // so the handler can return.
            seen.put("open", !shell.isDisposed());
            press(shell, "Cancel");
        });
        start("Demo::Car::speed", "Create Input");

        assertTrue(((String) seen.get("error")).contains("The provided Latex Unit has an error"));
        assertEquals(true, seen.get("open"));
        // A null unit means no options were written for speed.
        assertNull(stored("Demo::Car::speed", true).unit);
    }

    @Test
    void selectingNoPropertyWarnsAndChangesNothing() throws Exception {
        answerMessage();
        // The selection is the class, not a property, so the handler shows the warning instead of
        // the options dialog.
        start("Demo::Car", "Create Input");

        assertTrue(((String) seen.get("message")).contains("Please enable link with model explorer"));
        assertNull(stored("Demo::Car::speed", true).unit);
    }

    @Test
    void aSelectionThatIsNoTreeItemTakesThePropertyFromTheModelExplorer() throws Exception {
        // The model is loaded into its own model set, and nothing saves it, so the assertion
        // checks the in-memory speed.
        ModelSet modelSet = new ModelSet();
        var speed = (Property) element(modelSet.loadModel(URI.createFileURI(model.toString())).lookupRoot().eResource(),
                "Demo::Car::speed");
        WorkbenchStart.installWorkbench(modelSet, new StructuredSelection(new EObjectTreeElement(speed)));
        whenOpen("ASID UI Options - Create Input", shell -> {
            controls(shell, Text.class).get(0).setText("s");
            press(shell, "OK");
        });
        // The current selection holds the bare Property, not a tree item, so the handler has to
        // take speed from the explorer selection installed just above.
        WorkbenchStart.runMenuEntry("Create Input", new StructuredSelection(speed));

        assertEquals("s", EditInOutOptionsUmlEdit.getDTO(speed, true).unit);
    }

    @Test
    void aModelWithoutTheProfileGivesTheMissingProfileError() throws Exception {
        Resource resource = load();
        Model root = (Model) resource.getContents().get(0);
        // This removes the first applied profile and saves, so the start loads a model without the
        // profile.
        root.unapplyProfile(root.getAppliedProfiles().get(0));
        resource.save(null);
        whenOpen("ASID UI Options - Create Input", shell -> press(shell, "OK"));
        answerMessage();
        start("Demo::Car::speed", "Create Input");

        assertTrue(((String) seen.get("message")).contains("Missing Profile Reference"));
        // Reloading the file shows that no stereotype was applied to speed.
        assertTrue(((Property) element(load(), "Demo::Car::speed")).getAppliedStereotypes().isEmpty());
    }

    private void start(String qualifiedName, String menuLabel) throws Exception {
        // Arguments in the order WorkbenchStart.main reads them: model path, qualified name of the
        // selected element, menu label.
        WorkbenchStart.main(new String[] {model.toString(), qualifiedName, menuLabel});
    }

    private Resource load() {
        // A new model set on each call reads the file as saved, not a resource already held in
        // memory.
        return new ModelSet().loadModel(URI.createFileURI(model.toString())).lookupRoot().eResource();
    }

    private EditInOutOptionsRawDTO stored(String qualifiedName, boolean isInput) {
        return EditInOutOptionsUmlEdit.getDTO((Property) element(load(), qualifiedName), isInput);
    }

    private static Object element(Resource resource, String qualifiedName) {
        // Takes the first element with that qualified name; throws if there is none.
        return UMLUtil.findNamedElements(resource, qualifiedName).iterator().next();
    }

    private void answerMessage() {
        whenOpen("ASID Options", shell -> {
            seen.put("message", texts(shell));
            press(shell, "OK");
        });
    }

    /** From the display's thread, hands the shell with that title to answer once it shows. */
    private void whenOpen(String title, Consumer<Shell> answer) {
        // Polls every 100 ms, up to 100 tries (about ten seconds). It stops after answering once,
        // and if no such shell appears it gives up without raising an error.
        display.timerExec(100, new Runnable() {
            // The same runnable is rescheduled, so this count persists across tries.
            int tries;

            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    // The visibility check skips a shell that already has the title but is not yet
                    // open.
                    if (title.equals(shell.getText()) && shell.isVisible()) {
                        answer.accept(shell);
                        return;
                    }
                }
                if (++tries < 100) {
                    display.timerExec(100, this);
                }
            }
        });
    }

    private static <T extends Control> List<T> controls(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Searches depth-first in child order, so get(0) is the first match in the widget tree; a
        // matching composite is both added and searched.
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                found.addAll(controls((Composite) child, type));
            }
        }
        return found;
    }

    private static String texts(Shell shell) {
        // Joins every label's text with newlines; callers check it with contains or startsWith.
        return String.join("\n", controls(shell, Label.class).stream().map(Label::getText).toList());
    }

    private static Button latexToggle(Shell shell) {
        return controls(shell, Button.class).stream().filter(it -> it.getText().equals("Use latex convention"))
                .findFirst().get();
    }

    private static void press(Shell shell, String label) {
        // Sends an empty Selection event straight to the button's listeners, as a click would,
        // without real mouse input.
        controls(shell, Button.class).stream().filter(it -> it.getText().equals(label)).findFirst().get()
                .notifyListeners(SWT.Selection, new Event());
    }
}
