package fensaza.player.data;

/**
 * The saved state of a Sangsang (Imagine) contents player.
 */
public class SangSangPlayData extends StudyPlayData {
	public int companySeq;
	public int contractNo;
	public int contentsSeq;
	public String goodsId;
	public String seGoodsId;
	public String goodsName;
	public String contentsName;
	public int viewSec;
	public long showAlertTime;
	public boolean useSpeedBar;
	public boolean isLGCare;
	public boolean lgcare_player_custom;
}
