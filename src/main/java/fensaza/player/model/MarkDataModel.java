package fensaza.player.model;

/**
 * One index mark of a movie: its number, its position in milliseconds and its slide page
 * ("notPt" when the mark has no slide).
 */
public class MarkDataModel {
	public int markNo;
	public int markValue;
	public String pptUrl;
}
