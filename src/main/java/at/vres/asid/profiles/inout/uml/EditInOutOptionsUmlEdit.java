/*
 * Stores the input or output options of a UML property as JSON in the "metadata" attribute of one
 * of its stereotypes. getDTO picks the first applied stereotype whose name contains "Input" or
 * "Output", depending on mode, and parses that JSON. applyDTO serializes the DTO and writes it
 * inside a RecordingCommand on the model's transactional editing domain. If no matching stereotype
 * is applied yet, it first applies AsidInput or AsidOutput from the applied profile named
 * "asid-profiles". createEditDomain supplies both the editing domain and the root package searched
 * for that profile.
 */
package at.vres.asid.profiles.inout.uml;

import at.vres.asid.profiles.inout.view.EditInOutOptionsRawDTO;
import at.vres.asit.utils.util.Pair;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Optional;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.papyrus.infra.core.resource.ModelSet;
import org.eclipse.papyrus.infra.core.resource.NotFoundException;
import org.eclipse.papyrus.infra.core.services.ServiceException;
import org.eclipse.papyrus.infra.core.services.ServicesRegistry;
import org.eclipse.papyrus.uml.tools.model.UmlModel;
import org.eclipse.papyrus.views.modelexplorer.ModelExplorerPageBookView;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Stereotype;

public final class EditInOutOptionsUmlEdit {

    public static void applyDTO(Property property, boolean isInput, EditInOutOptionsRawDTO dto) {
        EList<Stereotype> stereotypes = property.getAppliedStereotypes();

        Optional<Stereotype> option;
        if (isInput) {
            // This is a substring match, so "AsidInput" qualifies, as would any stereotype name
            // containing "Input"; the first one in applied order wins.
            option = stereotypes.stream().filter(it -> it.getName().contains("Input")).findFirst();
        } else {
            option = stereotypes.stream().filter(it -> it.getName().contains("Output")).findFirst();
        }

        var tedWithModelPackage = createEditDomain(property);
        var ted = tedWithModelPackage.first;

        // Model changes run as a RecordingCommand on the domain's command stack, which makes them
        // an undoable transaction.
        ted.getCommandStack().execute(new RecordingCommand(ted) {

            protected void doExecute() {

                // The option was found before the command ran, so this choice reflects the
                // stereotypes applied when applyDTO was called.
                if (!option.isPresent()) {

                    String name = isInput ? "AsidInput" : "AsidOutput";

                    var hasFound = false;

                    // The label lets the break below leave both loops once a stereotype has been
                    // applied, so only the first match in the first matching profile is used.
                    nextProfile:
                    for (var profile : tedWithModelPackage.second.getAllAppliedProfiles()) {
                        System.out.println("Profile: " + profile.getName());

                        // TODO Currently hard coded profile name
                        if (!profile.getName().equals("asid-profiles")) {
                            continue;
                        }

                        for (var stereotype : profile.getOwnedStereotypes()) {

                            System.out.println("Stereo:" + stereotype.getQualifiedName());
                            if (stereotype.getName().equals(name)) {
                                // The stereotype is applied before serialization. If writing the
                                // JSON fails, it stays applied but hasFound stays false, so the
                                // error dialog still appears.
                                property.applyStereotype(stereotype);
                                try {
                                    // A plain mapper is enough here because the setting in
                                    // getObjectMapper only affects parsing, not writing.
                                    ObjectMapper oMapper = new ObjectMapper();
                                    String json = oMapper.writeValueAsString(dto);
                                    property.setValue(stereotype, "metadata", json);
                                    hasFound = true;
                                } catch (JsonProcessingException e) {
                                    e.printStackTrace();
                                }
                                break nextProfile;
                            }
                        }
                    }
                    // Shown when no applied profile named "asid-profiles" owns a stereotype with
                    // the required name.
                    if (!hasFound) {
                        MessageDialog.openError(Display.getCurrent().getActiveShell(), "ASID Options",
                                "Missing Profile Reference to 'ASID_PROFILE'. "
                                        + "Please make sure the profile is applied to the root of your project.");
                    }
                } else {
                    try {
                        String json = getObjectMapper().writeValueAsString(dto);
                        property.setValue(option.get(), "metadata", json);
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private static ObjectMapper getObjectMapper() {
        ObjectMapper oMapper = new ObjectMapper();
        // This parser feature accepts a backslash before any character. For example, "\%" in a
        // string reads as "%", which strict JSON rejects; writing is not affected.
        oMapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);
        return oMapper;
    }

    public static EditInOutOptionsRawDTO getDTO(Property property, boolean isInput) {

        String unit = null;
        boolean isLatexUnit = false;

        EList<Stereotype> stereotypes = property.getAppliedStereotypes();

        Optional<Stereotype> option;
        if (isInput) {
            option = stereotypes.stream().filter(it -> it.getName().contains("Input")).findFirst();
        } else {
            option = stereotypes.stream().filter(it -> it.getName().contains("Output")).findFirst();
        }

        if (option.isPresent()) {
            try {
                String json = (String) property.getValue(option.get(), "metadata");
                // Null metadata becomes an empty string. Jackson throws a JsonProcessingException
                // on empty content, which is caught, so the default DTO below is returned.
                json = json == null ? "" : json;
                return getObjectMapper().readValue(json, EditInOutOptionsRawDTO.class);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }

        // Default for a property without a matching stereotype or with unreadable metadata: a null
        // unit and a false LaTeX flag.
        return new EditInOutOptionsRawDTO(unit, isLatexUnit);
    }

    /**
     * Looks up the UML model root through the model explorer's service registry and returns it
     * together with its transactional editing domain. If the lookup fails, the root of the
     * property's own model is used.
     */
    private static Pair<TransactionalEditingDomain, org.eclipse.uml2.uml.Package> createEditDomain(Property property) {

        IViewPart modelexplorer = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .findView("org.eclipse.papyrus.views.modelexplorer.modelexplorer");

        ModelExplorerPageBookView view = ((ModelExplorerPageBookView) modelexplorer);
        // The service registry is obtained by adapting the model explorer view.
        ServicesRegistry registry = view.getAdapter(ServicesRegistry.class);
        // The topmost container of the property is the fallback root, in case the registry lookup
        // fails.
        EObject modelRoot = EcoreUtil.getRootContainer(property);
        try {
            var papyrusModelSet = (ModelSet) registry.getService(ModelSet.class);
            var umlModel = (UmlModel) papyrusModelSet.getModel("org.eclipse.papyrus.infra.core.resource.uml.UmlModel");
            // When the services resolve, the UML model's root replaces the fallback.
            modelRoot = umlModel.lookupRoot();
        } catch (ServiceException | NotFoundException e) {
            e.printStackTrace();
        }

        /*
         * Could be any element above / which has access to an transactional editing
         * domain (TED)
         */
        var modelpackage = (org.eclipse.uml2.uml.Package) modelRoot;

        // The root is cast to a UML Package, and TransactionUtil finds the editing domain for that
        // package's resource set.
        return new Pair<TransactionalEditingDomain, org.eclipse.uml2.uml.Package>(
                TransactionUtil.getEditingDomain(modelpackage), modelpackage);
    }
}
