package kr.co.CysaZo.Interface;

/**
 * 탭바에서 탭을 눌렀을 때 TabControl 이 호출한다.
 */
public interface ITabControlEventListener {
    void OnTabChanged(int tabId);
}
