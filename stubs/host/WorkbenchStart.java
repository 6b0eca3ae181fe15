// Stand-in for the start of the Eclipse workbench with the Papyrus modeller (host program): opens a
// model, selects one of its elements in the model explorer and runs a menu entry of plugin.xml on it.
// Run as: <model.uml> <qualified name of the selected element> <menu label>
package host;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.papyrus.emf.facet.custom.metamodel.v0_2_0.internal.treeproxy.EObjectTreeElement;
import org.eclipse.papyrus.infra.core.resource.ModelSet;
import org.eclipse.papyrus.infra.core.services.ServicesRegistry;
import org.eclipse.papyrus.uml.tools.model.UmlModel;
import org.eclipse.papyrus.views.modelexplorer.ModelExplorerPage;
import org.eclipse.papyrus.views.modelexplorer.ModelExplorerPageBookView;
import org.eclipse.papyrus.views.modelexplorer.ModelExplorerView;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.uml2.uml.util.UMLUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class WorkbenchStart {

    private WorkbenchStart() {
    }

    public static void main(String[] args) throws Exception {
        // The handler opens its dialogs on the display of the thread that runs it.
        Display.getDefault();
        ModelSet modelSet = new ModelSet();
        UmlModel umlModel = modelSet.loadModel(URI.createFileURI(new File(args[0]).getAbsolutePath()));
        var element = UMLUtil.findNamedElements(umlModel.lookupRoot().eResource(), args[1]).iterator().next();
        ISelection selection = new StructuredSelection(new EObjectTreeElement(element));
        installWorkbench(modelSet, selection);
        runMenuEntry(args[2], selection);
        // Saves the model after the handler, unlike Papyrus, which saves only when the user does.
        umlModel.lookupRoot().eResource().save(null);
    }

    /** Installs a workbench whose model explorer shows the model set with the given selection. */
    public static void installWorkbench(ModelSet modelSet, ISelection explorerSelection) {
        ServicesRegistry registry = new ServicesRegistry();
        registry.add(ModelSet.class, modelSet);
        CommonViewer commonViewer = new CommonViewer();
        commonViewer.setSelection(explorerSelection);
        var explorer = new ModelExplorerPageBookView(registry,
                new ModelExplorerPage(new ModelExplorerView(commonViewer)));
        PlatformUI.setWorkbench(() -> () -> viewId -> "org.eclipse.papyrus.views.modelexplorer.modelexplorer"
                .equals(viewId) ? explorer : null);
    }

    /** Runs the handler of the plugin.xml menu entry with that label on the current selection. */
    public static void runMenuEntry(String label, ISelection currentSelection) throws Exception {
        Document plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(WorkbenchStart.class.getResourceAsStream("/plugin.xml"));
        Element entry = find(plugin, "command", "label", label);
        Map<String, String> parameters = new HashMap<>();
        NodeList parameterElements = entry.getElementsByTagName("parameter");
        for (int i = 0; i < parameterElements.getLength(); i++) {
            Element parameter = (Element) parameterElements.item(i);
            parameters.put(parameter.getAttribute("name"), parameter.getAttribute("value"));
        }
        Element handler = find(plugin, "handler", "commandId", entry.getAttribute("commandId"));
        var handlerObject = (IHandler) Class.forName(handler.getAttribute("class")).getDeclaredConstructor()
                .newInstance();
        // Only the selection is set, unlike the Eclipse workbench, whose context also holds the
        // active shell, part and window.
        var context = new EvaluationContext(null, currentSelection);
        context.addVariable("selection", currentSelection);
        handlerObject.execute(new ExecutionEvent(null, parameters, null, context));
    }

    private static Element find(Document plugin, String tag, String attribute, String value) {
        NodeList elements = plugin.getElementsByTagName(tag);
        for (int i = 0; i < elements.getLength(); i++) {
            if (value.equals(((Element) elements.item(i)).getAttribute(attribute))) {
                return (Element) elements.item(i);
            }
        }
        throw new IllegalArgumentException("plugin.xml has no " + tag + " with " + attribute + " " + value);
    }
}
