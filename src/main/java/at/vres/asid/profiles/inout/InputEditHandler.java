/*
 * Opens a dialog for editing the input or output options stored on a selected UML property.
 * execute reads two boolean command parameters and finds the property, first from the event's
 * selection and then from the model explorer's own selection. It loads the stored options with
 * EditInOutOptionsUmlEdit.getDTO and opens EditInOutDialog on them. The dialog gets a callback
 * that writes confirmed options back through EditInOutOptionsUmlEdit.applyDTO. If no property is
 * found, a warning asks the user to link the editor with the model explorer.
 */
package at.vres.asid.profiles.inout;

import at.vres.asid.profiles.inout.uml.EditInOutOptionsUmlEdit;
import at.vres.asid.profiles.inout.view.EditInOutDialog;
import at.vres.asid.profiles.inout.view.EditInOutOptionsRawDTO;
import at.vres.asid.utils.logging.LoggingParts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.papyrus.emf.facet.custom.metamodel.v0_2_0.internal.treeproxy.EObjectTreeElement;
import org.eclipse.papyrus.views.modelexplorer.ModelExplorerPage;
import org.eclipse.papyrus.views.modelexplorer.ModelExplorerPageBookView;
import org.eclipse.papyrus.views.modelexplorer.ModelExplorerView;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.part.IPage;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Property;

public class InputEditHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        System.out.println(event.toString());

        // Boolean.parseBoolean gives false for a missing parameter or any text other than "true"
        // in any case, so an absent isInput means output mode and an absent isEdit means false.
        var isInput = Boolean.parseBoolean(event.getParameter("at.vres.asid.inout.input.command.parameter.isInput"));
        var isEdit = Boolean.parseBoolean(event.getParameter("at.vres.asid.inout.input.command.parameter.isEdit"));

        System.out.println("isInput:" + isInput + " isEdit:" + isEdit);

        final Property property = extractPropertyFromEvent(event);

        // A null here means neither the event selection nor the model explorer selection gave a
        // Property.
        if (property == null) {
            MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "ASID Options",
                    "Please enable link with model explorer. Hint: Click stacked arrows at the top of the model explorer.");
            return null;
        }
        System.out.println("Edit/Create for \n\tProperty: " + property.toString() + "\n\tSterotypes: "
                + Arrays.deepToString(property.getAppliedStereotypes().toArray()));

        property.getAppliedStereotypes().stream().forEach(it -> System.out.println(it.getQualifiedName()));
        var type = property.getType();

        System.out.println("Type: " + type);

        // Options are read before the dialog opens; with no matching stereotype or unparsable
        // metadata, getDTO returns a DTO with a null unit and a false LaTeX flag.
        var dto = EditInOutOptionsUmlEdit.getDTO(property, isInput);

        System.out.println("dto: " + dto);

        openPopup(property, dto, isInput, isEdit);
        return null;
    }

    /*- In case the 'link with model explorer' is on, we find our property object here.*/
    private Property extractPropertyFromEvent(ExecutionEvent event) {
        // The first selected element is cast to a Papyrus tree element and its EObject to
        // Property. A null or empty selection, a non-structured selection or a non-Property
        // element throws here and falls to the catch.
        try {
            EObjectTreeElement treeElement = (EObjectTreeElement) ((IStructuredSelection) HandlerUtil.getCurrentSelection(event))
                    .getFirstElement();
            System.out.println(treeElement);
            return (Property) treeElement.getEObject();

        } catch (ClassCastException | NullPointerException ce) {
            // Fallback: the model explorer selection is adapted to named elements and the first
            // one that is a Property is used; other selected elements are ignored.
            var po = getCurrentSelection().stream().filter(it -> it instanceof Property).findFirst();
            if (po.isPresent())
                return (Property) po.get();
            else
                return null;
        }
    }

    private void openPopup(final Property property, final EditInOutOptionsRawDTO dto, final boolean isInput,
            final boolean isEdit) {
        // Display.getCurrent() is only non-null on the UI thread, so the dialog is built and
        // opened synchronously on that thread.
        Display.getCurrent().syncExec(new Runnable() {
            @Override
            public void run() {
                Display display = Display.getCurrent();
                // A fresh shell parents the dialog and is disposed once open returns.
                Shell shell = new Shell(display);
                EditInOutDialog popup = new EditInOutDialog(shell, property, dto, isInput, isEdit,
                        commitChangesFor(property, isInput));
                popup.open();
                shell.dispose();
                LoggingParts.COMMAND_EXECUTION.logIfActive("After open");
            }
        });
    }

    /**
     * Binds the property and the mode into the callback the dialog calls with its data; each call
     * writes through applyDTO, which runs its own command on the editing domain.
     */
    private Consumer<EditInOutOptionsRawDTO> commitChangesFor(final Property property, final boolean isInput) {
        return new Consumer<EditInOutOptionsRawDTO>() {
            @Override
            public void accept(EditInOutOptionsRawDTO it) {
                LoggingParts.COMMAND_EXECUTION.logIfActive("Consume UI data");
                System.out.println("Commited Object: " + it.toString());

                // The following should only be run in case everything
                // validates and we can transform the User Interface Data
                EditInOutOptionsUmlEdit.applyDTO(property, isInput, it);
            }
        };
    }

    // ========================================================
    // HELPER Methods

    public List<NamedElement> getCurrentSelection() {

        // Finds the Papyrus model explorer by view id; the casts below expect its page book view,
        // current page and viewer types.
        IViewPart modelexplorer = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .findView("org.eclipse.papyrus.views.modelexplorer.modelexplorer");

        // Get the active page in the model explorer.
        ModelExplorerPageBookView view = ((ModelExplorerPageBookView) modelexplorer);
        IPage currentPage = view.getCurrentPage();
        ModelExplorerPage page = (ModelExplorerPage) currentPage;
        IViewPart viewer = page.getViewer();
        ModelExplorerView modExp = (ModelExplorerView) viewer;

        modExp.setFocus();

        // The common viewer shows the model explorer tree.
        CommonViewer commonViewer = modExp.getCommonViewer();
        List<Object> selObjs = null;

        // We get the current selection
        ISelection selection = commonViewer.getSelection();

        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            // The selection holds raw tree elements, which getSelectedUmlObjectList adapts to UML
            // elements.
            selObjs = structuredSelection.toList();
        } else if (selection instanceof TreeSelection) {
            TreeSelection treeSelection = (TreeSelection) selection;
            selObjs = treeSelection.toList();
        }

        return getSelectedUmlObjectList(selObjs);
    }

    /**
     * Each element is adapted through its own IAdaptable first and then through the platform
     * adapter manager. Elements neither route adapts are dropped, so the result keeps input order
     * but may be shorter.
     */
    public List<NamedElement> getSelectedUmlObjectList(List<Object> selections) {

        List<NamedElement> results = new ArrayList<>();
        for (Object obj : selections) {
            NamedElement ele = null;
            if (obj instanceof IAdaptable) {
                ele = ((IAdaptable) obj).getAdapter(NamedElement.class);
            }
            if (ele == null) {
                ele = Platform.getAdapterManager().getAdapter(obj, NamedElement.class);
            }
            if (ele != null) {
                results.add(ele);
            }
        }
        return results;
    }
}
