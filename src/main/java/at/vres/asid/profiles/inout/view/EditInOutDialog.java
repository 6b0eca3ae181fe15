/*
 * Shows a JFace dialog for setting the unit of a UML property used as an input or output. It lists
 * the property's name and, when its owner is named, the owner's name, then a unit text field, a
 * LaTeX toggle and a rendered preview. The constructor only stores its arguments; JFace later
 * calls configureShell for the title and createDialogArea to build the widgets, which are seeded
 * from the given DTO. On OK with the toggle checked, the preview re-renders the current text and
 * an error keeps the dialog open; otherwise the text and toggle go into a new DTO for the commit
 * callback and the dialog closes.
 */
package at.vres.asid.profiles.inout.view;

import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Property;

public class EditInOutDialog extends Dialog {

	private Text unitString;
	private Button isLatexToggle;
	private EditInOutLatexPreview latexPreview;

	private final boolean isInput;
	private final boolean isEdit;

	/**
	 * Receives the edited values; the dialog itself never writes them back to the property.
	 */
	private final Consumer<EditInOutOptionsRawDTO> commitChanges;
	/**
	 * Initial values only, read once in createDialogArea; okPressed builds a fresh DTO instead of
	 * changing this one.
	 */
	private final EditInOutOptionsRawDTO dto;
	private final Property property;

	public EditInOutDialog(Shell parentShell, Property property, EditInOutOptionsRawDTO dto, boolean isInput, boolean isEdit, Consumer<EditInOutOptionsRawDTO> commitChanges) {
		super(parentShell);

		this.property = property;
		this.dto = dto;
		this.isInput = isInput;
		this.isEdit = isEdit;
		this.commitChanges = commitChanges;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout containerLayout = new GridLayout();
		container.setLayout(containerLayout);

		Composite mainColumn = new Composite(container, SWT.NONE);
		mainColumn.setLayoutData(new GridData());
		RowLayout mainColumnLayout = new RowLayout(SWT.VERTICAL);
		// Without wrapping, every child stays in one vertical column instead of flowing into a new
		// column when the height runs out.
		mainColumnLayout.wrap = false;
		mainColumn.setLayout(mainColumnLayout);

		//information
		{
			Label propertyOverview = new Label(mainColumn, SWT.NONE);
			propertyOverview.setText("Property Name: " + property.getName());
			propertyOverview.setToolTipText("Path: " + property.getQualifiedName());

			Element propOwner = property.getOwner();

			// Owners that are not named elements get no parent label, so the column has one fewer
			// line.
			if (propOwner instanceof NamedElement) {
				NamedElement propOwnerN = (NamedElement) propOwner;

				Label parentOverview = new Label(mainColumn, SWT.NONE);
				parentOverview.setText("Parent Name: " + propOwnerN.getName());
				parentOverview.setToolTipText("Path: " + propOwnerN.getQualifiedName());
			}
		}
		//unit
		{
			Label unitLabel = new Label(mainColumn, 1);
			unitLabel.setText("1. Define Unit");

			unitString = new Text(mainColumn, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
			unitString.setLayoutData(new RowData(300, 50));
			String initText;
			// A null or empty stored unit shows placeholder text instead, e.g. unit "" puts "No
			// unit" in the field.
			if (dto.unit != null && !dto.unit.isEmpty()) {
				initText = dto.unit;
			} else {
				initText = "No unit";
			}
			unitString.setText(initText);
			isLatexToggle = new Button(mainColumn, SWT.CHECK);
			isLatexToggle.setLayoutData(new RowData());
			isLatexToggle.setText("Use latex convention");
			isLatexToggle.setSelection(dto.isLatexUnit);

			// The supplier reads the field on each call, so the preview renders what is typed at
			// that moment rather than the starting value.
			latexPreview = new EditInOutLatexPreview(mainColumn, SWT.NONE, () -> unitString.getText());
		}

		return container;
	}

	@Override
	protected void okPressed() {
		// The LaTeX check runs only when the toggle is on, so unparsable text is accepted when it
		// is off; hasError re-renders the current text, so an error is caught even if Refresh was
		// never pressed.
		if (isLatexToggle.getSelection() && latexPreview.hasError()) {
			MessageDialog.openError(getShell(), "ASID Options", "The provided Latex Unit has an error. Either fix the error or deselect 'Use latex convention'");
		} else {
			// This local dto shadows the field; the callback receives the field's current text as
			// typed.
			EditInOutOptionsRawDTO dto = new EditInOutOptionsRawDTO(unitString.getText(), isLatexToggle.getSelection());
			commitChanges.accept(dto);
			this.close();
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// E.g. isInput false and isEdit true give the title "ASID UI Options - Edit Output".
		String inout = isInput ? "Input" : "Output";
		String edit = isEdit ? "Edit" : "Create";

		newShell.setText("ASID UI Options - " + edit + " " + inout);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(1000, 600);
	}
}
