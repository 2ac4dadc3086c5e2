/*
 * Lists the program's tool buttons, each with its image resource name, fallback text and tool tip.
 */
package com.BrasaLin.Tools;

/**
 * The tool buttons of the program: the name of each button's image resource (looked up by
 * ToolIcons.findResource), its text when the image is missing, and its default tool tip.
 */
public enum ToolButtonType
{
	Add("Add", "Add"),
	Basemap("Basemap", "Basemap"),
	Color("Color", "Colors"),
	Delete("Delete", "Delete"),
	DeleteAll("DeleteAll", "Delete all"),
	Diagram("Diagram", "Diagram"),
	Down("Down", "Move down"),
	FileNew("FileNew", "New file"),
	FileOpen("FileOpen", "Open file"),
	FileSave("FileSave", "Save file"),
	FileSaveAs("FileSaveAs", "Save file as"),
	PickControl("PickControl", "Picking"),
	Profile("Profile", "Profile"),
	Refresh("Refresh", "Refresh"),
	Sequence("Sequence", "Sequence"),
	Snapshot("Snapshot", "Snapshot"),
	Toggle_OnState("Toggle_OnState", "Enable or disable"),
	Up("Up", "Move up"),
	Wiggle("Wiggle", "Display options");

	public final String Bitmap;
	public final String DefaultText;
	public final String ToolTip;

	/**
	 * Takes only two texts: the fallback text is always the same as the image name, for example
	 * "DeleteAll" for the DeleteAll button.
	 */
	ToolButtonType(String bitmap, String toolTip)
	{
		Bitmap = bitmap;
		DefaultText = bitmap;
		ToolTip = toolTip;
	}
}
