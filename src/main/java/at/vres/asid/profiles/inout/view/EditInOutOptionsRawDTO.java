/*
 * Holds the two unit options, the unit text and whether it is LaTeX, as immutable public fields
 * that Jackson fills through the annotated constructor.
 */
package at.vres.asid.profiles.inout.view;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class EditInOutOptionsRawDTO {
	public final String unit;
	public final boolean isLatexUnit;

	@JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
	public EditInOutOptionsRawDTO(@JsonProperty("unit") String unit, @JsonProperty("isLatexUnit") boolean isLatexUnit) {
		this.unit = unit;
		this.isLatexUnit = isLatexUnit;
	}

	@JsonIgnore
	@Override
	public String toString() {
		return "EditInOutOptionsRawDTO [unit=" + unit + ", isLatexUnit=" + isLatexUnit + "]";
	}
}
