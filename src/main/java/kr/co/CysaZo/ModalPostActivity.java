/*
 * Posts a form from a modalpost link in the modal web view: the url parameter names the page, and
 * every other query parameter becomes the body.
 */
package kr.co.CysaZo;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 페이지를 POST 로 여는 모달 (modalpost://?url=주소&이름=값...). url 이 열 주소이고 나머지 값은 폼으로 보낸다.
 */
public class ModalPostActivity extends UserTabWebviewActivity {

    @Override
    public void onFirstResume() {
        Uri uri = Uri.parse(getIntent().getStringExtra("url"));
        StringBuilder body = new StringBuilder();
        try {
            for (String name : uri.getQueryParameterNames()) {
                if ("url".equals(name)) continue;
                if (body.length() > 0) body.append('&');
                // Uri hands back decoded values, so names and values are encoded again; a value of
                // 1 b goes out as 1+b.
                body.append(URLEncoder.encode(name, "utf-8")).append('=').append(URLEncoder.encode(uri.getQueryParameter(name), "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        m_WebView.postUrl(uri.getQueryParameter("url"), body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
