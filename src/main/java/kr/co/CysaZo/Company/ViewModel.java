package kr.co.CysaZo.Company;

/**
 * 더보기 메뉴 한 항목 (탭 id, 제목, 표시 순서)
 */
public class ViewModel {
    public int TabId;
    public String Title;
    public int DisplayOrder;
}
