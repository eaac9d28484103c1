package com.tortatix.app.picisx.net;

/**
 * Failure codes, kept in step with com.tortatix.customview.util.ErrorMessages: negative codes are
 * raised by the app itself, positive ones come from the server.
 */
public final class ResultCode {

    public enum Android {
        /** ErrorMessages.ERROR_OTHER: an answer that could not be read. */
        Error_default_retry(-3, "加载失败，请重试");

        public final int code;
        public final String msg;

        Android(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    public enum Api {
        /** The mobile number is already registered. */
        Error_registered(2001, "该手机号已注册");

        public final int code;
        public final String msg;

        Api(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}
