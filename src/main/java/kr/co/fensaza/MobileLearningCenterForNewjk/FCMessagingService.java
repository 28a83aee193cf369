package kr.co.fensaza.MobileLearningCenterForNewjk;

import kr.co.CysaZo.GCM.FCMMessagingService;

// Firebase push 메시지를 처리할 서비스 클래스
public class FCMessagingService extends FCMMessagingService {
}
