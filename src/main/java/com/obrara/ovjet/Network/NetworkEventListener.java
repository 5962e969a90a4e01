package com.obrara.ovjet.network;

/**
 * Network 이벤트 리스너
 * 
 */
public interface NetworkEventListener {
    /**
     * 네트워크 이벤트 시 호출된다.
     * 
     * @param eventID
     *            이벤트 식별자
     * @param errCode
     *            에러 코드
     * @param parser
     *            Network 응답 데이터 {@link DataParser}
     */
    public void onNetworkEvent(final String eventID, final int errCode, final DataParser parser);

    /**
     * 진행률이 갱신될 때 호출된다.
     */
    public void onProgress(DataParser filePropertyParser, final int progress);
}
