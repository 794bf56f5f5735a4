/*
 * HTTP request whose parameter text is the JSON from its JsonParser, taken as
 * toObject().toString() each time getParamsText runs; with no parser the text is empty.
 */
package util.http;

import util.base.JsonParser;

/**
 * Http请求的Json数据
 */
public class HttpRequestJ extends HttpRequest {
    private JsonParser jsonParser;

    public HttpRequestJ(JsonParser jsonParser) {
        this.jsonParser = jsonParser;
    }

    public JsonParser getJsonParser() {
        return jsonParser;
    }

    public void setJsonParser(JsonParser jsonParser) {
        this.jsonParser = jsonParser;
    }

    @Override
    protected String getParamsText() throws HttpClientException{
        if (jsonParser == null) {
            return "";
        }

        return jsonParser.toObject().toString();
    }
}
