package com.obrara.ovjet.network;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

/**
 * Network 이벤트 데이터 Parser 인터페이스
 * 
 */
public interface DataParser {

    /**
     * 데이터를 Parse 한다
     * 
     * @param fieldName
     *            Parse 할 파라미터명
     * @param jng
     *            데이터 Parser
     * @return Parse 성공 여부
     */
    public int parse(final String fieldName, JsonParser jng) throws JsonParseException, IOException;
}
