package kr.co.CysaZo.Interface;

/**
 * FensazaReceiver 가 받은 action 을 전달 받는다. action 은 null 일 수 있다.
 */
public interface IFensazaReceiverEventListener {
    void OnFensazaReceiverEvent(String action);
}
