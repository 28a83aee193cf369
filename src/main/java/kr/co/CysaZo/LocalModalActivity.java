package kr.co.CysaZo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 앱에 내려받은 html 묶음의 페이지를 띄우는 모달 (Company 코드 170, modal://?localFileUrl=).
 * LOAD_URL 은 인코딩된 상대 경로이고, Company.getLocalFile 이 그 전체 주소를 만든다.
 */
public class LocalModalActivity extends UserTabWebviewActivity {

    @Override
    public void onFirstResume() {
        String localPath = getBundleValue(getIntent().getExtras(), "LOAD_URL", "");
        try {
            localPath = URLDecoder.decode(localPath, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        setLoadUrl(getCompany().getLocalFile(this, localPath));
    }
}
