/*
 * Renders the unit text from a supplier as LaTeX with JLaTeXMath into a temporary PNG, loads it as
 * an SWT image and paints it on a canvas, showing any parse message in a label. The button, label
 * and image area are created on the parent, not on this composite, so they line up in the parent's
 * layout; this composite supplies the display and the dispose hook that frees the image. toPng is
 * the one rendering path: the constructor, the Refresh button and hasError call it with no
 * override, which also updates the error label, and each caller deletes the returned file after
 * reading it.
 */
package at.vres.asid.profiles.inout.view;

import java.awt.Color;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.scilab.forge.jlatexmath.ParseException;
import org.scilab.forge.jlatexmath.TeXConstants;
import org.scilab.forge.jlatexmath.TeXFormula;

public class EditInOutLatexPreview extends Composite {

	private Composite imageComposite;
	private Supplier<String> latexTextSupplier;
	private Canvas imgCanvas;
	private Image img;
	/**
	 * Empty text means the last supplier render parsed; hasError reads its answer from here.
	 */
	Label error;

	public EditInOutLatexPreview(Composite parent, int style, Supplier<String> latexTextSupplier) {
		super(parent, style);

		this.latexTextSupplier = latexTextSupplier;

		Button refreshButton = new Button(parent, SWT.PUSH);
		refreshButton.setText("Refresh Latex Unit Preview");
		// refreshImage is a field initializer, which runs right after super(...) and before this
		// body, so it is already set here.
		refreshButton.addSelectionListener(refreshImage);

		error = new Label(parent, SWT.NONE);
		error.setLayoutData(new RowData(600, 50));

		imageComposite = new Composite(parent, SWT.NONE);
		try {
			String png = toPng(null);
			// If the initial text fails to parse, a fixed placeholder is rendered with an
			// override, so the error label keeps the parse message.
			if (png == null) {
				png = toPng("\\textrm{No preview!}");
			}
			ImageData imageData = new ImageData(png);
			// The pixels are in memory once ImageData is built, so the temp file can be removed at
			// once.
			Files.delete(Path.of(png));
			img = new Image(getDisplay(), imageData);
			// Refresh replaces img, and the lambda reads the field at dispose time, so the latest
			// image is the one freed.
			addDisposeListener(e -> img.dispose());
			imageComposite.setLayoutData(new RowData(600, 300));
			imageComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
			imgCanvas = new Canvas(imageComposite, 16);
			imgCanvas.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					System.out.println("Paint");
					e.gc.drawImage(img, 0, 0);
				}
			});
			imgCanvas.redraw();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private SelectionAdapter refreshImage = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			try {
				String png = toPng(null);
				// On a parse error toPng returns null and sets the error label, and the old image
				// stays on screen.
				if (png != null) {
					ImageData imageData = new ImageData(png);
					Files.delete(Path.of(png));
					// SWT images hold native resources, so the old one is disposed before the
					// field is replaced.
					img.dispose();
					img = new Image(getDisplay(), imageData);
					imgCanvas.redraw();
				}
			} catch (IOException err) {
				err.printStackTrace();
			}
		}
	};

	/**
	 * Renders either the override or the supplier text to a new temporary PNG and returns its
	 * absolute path for the caller to delete, or null on a parse error, when the file is deleted
	 * here. Only non-override renders update the error label.
	 */
	public String toPng(String override) throws IOException {

		// The file exists before parsing starts, so the failure branch has to delete it.
		Path tempFile = Files.createTempFile(null, ".png");
		System.out.println("Temp file path: " + tempFile);

		String latex = override != null ? override : latexTextSupplier.get();

		try {
			TeXFormula formula = new TeXFormula(latex);
			formula.createPNG(TeXConstants.STYLE_DISPLAY, 20f, tempFile.toFile().getAbsolutePath(), Color.white, Color.black);
			if (override == null) {
				error.setText("");
				error.redraw();
			}
			return tempFile.toFile().getAbsolutePath();
		} catch (ParseException e) {
			e.printStackTrace();
			Files.delete(tempFile);
			if (override == null) {
				error.setText("Latex Error: " + e.getMessage());
				error.redraw();
			}
			return null;
		}
	}

	public boolean hasError() {
		try {
			String png = toPng(null);
			if (png != null) {
				Files.delete(Path.of(png));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The result comes from the label that toPng just set, not from the returned path.
		return !error.getText().isEmpty();
	}
}
