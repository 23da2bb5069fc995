package fr.dalrirex.exmo.cpsparql.findpathprojections;

/**
 * A binding of a variable to its image (a node or edge label, or a path), with the index of the
 * graph node where it was made. Two bindings are equal when their variables and images are.
 */
public class VarImage {

	private String var;
	private String image;
	private int index;

	public VarImage(String var, String image, int index) {
		this.var = var;
		this.image = image;
		this.index = index;
	}

	public String getVar() {
		return var;
	}

	public String getImage() {
		return image;
	}

	public int getIndex() {
		return index;
	}

	@Override
	public boolean equals(Object o) {
		// index is left out, so the same variable and image reached at different nodes count as
		// one binding.
		return o instanceof VarImage && var.equals(((VarImage) o).var) && image.equals(((VarImage) o).image);
	}

	@Override
	public int hashCode() {
		// Like equals, leaves out index, so equal bindings share a hash.
		return var.hashCode() * 31 + image.hashCode();
	}
}
