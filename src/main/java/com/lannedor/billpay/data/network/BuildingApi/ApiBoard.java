/*
 * Wraps the server's building board endpoints: reading a building's board, adding, editing and
 * deleting board messages, marking a board seen for a unit, and reading seen status. Each public
 * method joins the inherited HTTPS prefix, the base url and an endpoint name, puts its arguments
 * into RequestParams under the key constants below, and fires an asynchronous GET or POST. The
 * caller may keep the returned RequestHandle to cancel the request. Every outcome is delivered as
 * Result(code, message, body) through the one inherited mApiAccessEvents listener. That listener
 * must be set before a response arrives, and overlapping calls on one instance share it with
 * nothing telling their answers apart.
 */
package com.lannedor.billpay.data.network.BuildingApi;

import android.content.Context;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.network.ApiAccess;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Adds only endpoint names and parameters; the client factory, base address, result codes,
 * fallback text, context and listener all come from ApiAccess.
 */
public class ApiBoard extends ApiAccess {
    /**
     * Form-field names the server reads; renaming one changes the wire request of every method
     * that uses it.
     */
    public static final String BUILDING_ID = "building_id";

    /**
     * Sent by getBuildingBoard next to the building id; the int goes out unchanged, and how the
     * server uses it is not decided here.
     */
    public static final String START = "start";

    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    /**
     * Edit sends the body under message_text while add sends it under message, so the two keys are
     * not interchangeable.
     */
    public static final String MESSAGE_TEXT = "message_text";
    public static final String UNIT_ID = "unit_id";
    public static final String BOARD_ID = "board_id";
    public static final String MESSAGE_ID = "message_id";


    public ApiBoard(Context context) {
        super(context);
    }

    /**
     * GET with building_id and start as query parameters; on success the raw response bytes go to
     * the listener unparsed, with an empty message.
     */
    public RequestHandle getBuildingBoard(Long buildingId , int start) {
        String url_new = HTTPS + this.url + "get_building_boards";
        AsyncHttpClient client = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put(BUILDING_ID, buildingId);
        params.put(START, start);

        return client.get(url_new, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                // Cancelling through the returned RequestHandle reports UnSuccess with an empty
                // message and no body. Failures instead carry the server's msg or tryAginMessage,
                // so the message is what tells the two apart.
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(final int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The listener is not null-checked here. If it is missing, the
                    // NullPointerException is caught and printed, so the success is dropped
                    // without notice. Any exception thrown inside the listener's own Result is
                    // swallowed the same way.
                    mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBody, Throwable error) {
                // The else below binds to the inner if. With no listener, nothing is reported and
                // no parsing happens.
                if (mApiAccessEvents != null)
                    if (errorResponseBody != null) {
                        try {
                            // The error body is decoded as UTF-8 JSON and its msg field is passed
                            // on; for example {"msg":"Not allowed"} yields the message "Not
                            // allowed" with a null body.
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(errorResponseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached when the body is not JSON or has no msg key, because
                            // JSONObject.get throws. The user then sees the generic inherited
                            // retry text instead.
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else {
                        // A failure that brought no response body at all also falls back to the
                        // generic retry text.
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
            }
        });
    }


    /**
     * Reads spBuildingId from the given Building, so a null building throws here before any
     * request is made. It then POSTs building_id, message and title.
     */
    public RequestHandle addBuildingBoardMessage(Building spBuilding , String message, String title) {
        String url_new = HTTPS + this.url + "add_building_boards_message";
        AsyncHttpClient client = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put(BUILDING_ID, spBuilding.spBuildingId);
        params.put(MESSAGE, message);
        params.put(TITLE, title);

        return client.post(url_new, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(final int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Success reports a localized string from resources and passes null data, so
                    // whatever the server returned is discarded.
                    mApiAccessEvents.Result(ResultCode_Success, mContext.getResources().getString(R.string.success_add_message_to_board) , null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBody, Throwable error) {
                if (mApiAccessEvents != null)
                    if (errorResponseBody != null) {
                        try {
                            // Same error decoding as the other calls: the msg field of a UTF-8
                            // JSON body, else tryAginMessage.
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(errorResponseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else {
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
            }
        });
    }


    /**
     * Targets an existing message by its id rather than by building, and sends the new text under
     * message_text with the title.
     */
    public RequestHandle editBuildingBoardMessage(Long message_id , String message_text, String title) {
        String url_new = HTTPS + this.url + "edit_building_boards_message";
        AsyncHttpClient client = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put(MESSAGE_ID, message_id);
        params.put(MESSAGE_TEXT, message_text);
        params.put(TITLE, title);

        return client.post(url_new, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(final int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Reports the same success string resource as addBuildingBoardMessage, so a
                    // listener cannot tell an edit from an add by the message.
                    mApiAccessEvents.Result(ResultCode_Success, mContext.getResources().getString(R.string.success_add_message_to_board) , null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBody, Throwable error) {
                if (mApiAccessEvents != null)
                    if (errorResponseBody != null) {
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(errorResponseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else {
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
            }
        });
    }


    /**
     * POSTs only message_id to the drop endpoint; no building or unit is sent.
     */
    public RequestHandle deleteBuildingBoardMessage(Long message_id) {
        String url_new = HTTPS + this.url + "drop_building_boards_message";
        AsyncHttpClient client = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put(MESSAGE_ID, message_id);

        return client.post(url_new, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(final int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Reuses the same success string as add and edit, with a null body.
                    mApiAccessEvents.Result(ResultCode_Success, mContext.getResources().getString(R.string.success_add_message_to_board) , null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBody, Throwable error) {
                if (mApiAccessEvents != null)
                    if (errorResponseBody != null) {
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(errorResponseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else {
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
            }
        });
    }

    /**
     * POSTs the board_id and unit_id pair so the server can record that unit as having seen the
     * board.
     */
    public RequestHandle changeBoardSeen(Long board_id , Long unit_id) {
        String url_new = HTTPS + this.url + "change_status_seen";
        AsyncHttpClient client = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put(BOARD_ID, board_id);
        params.put(UNIT_ID, unit_id);

        return client.post(url_new, params, new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(final int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Both the message and the body are empty on success, so only the result code
                    // signals that the status changed.
                    mApiAccessEvents.Result(ResultCode_Success, "", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBody, Throwable error) {
                if (mApiAccessEvents != null)
                    if (errorResponseBody != null) {
                        try {
                            // A JSON body without msg, or a body that is not JSON, drops to the
                            // catch below and reports tryAginMessage.
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(errorResponseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else {
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
            }
        });
    }


    /**
     * GET of every seen record for one board; the raw response bytes are forwarded for the caller
     * to parse.
     */
    public RequestHandle getBoardStatusList(Long board_id) {
        String url_new = HTTPS + this.url + "get_all_building_board_seen";
        AsyncHttpClient client = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put(BOARD_ID, board_id);

        return client.get(url_new , params , new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(final int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Same unguarded listener call as the other success handlers: a missing
                    // listener means the bytes are silently lost.
                    mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBody, Throwable error) {
                if (mApiAccessEvents != null)
                    if (errorResponseBody != null) {
                        try {
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(errorResponseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else {
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
            }
        });
    }

    /**
     * Sends the same board_id parameter as getBoardStatusList but to a different endpoint, and
     * forwards that endpoint's raw bytes unchanged.
     */
    public RequestHandle getBoardStatus(Long board_id) {
        String url_new = HTTPS + this.url + "get_board_status";
        AsyncHttpClient client = createAsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put(BOARD_ID, board_id);

        return client.get(url_new , params , new AsyncHttpResponseHandler() {

            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(final int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The status bytes arrive with an empty message, so the caller reads
                    // everything it needs from the body.
                    mApiAccessEvents.Result(ResultCode_Success, "", responseBody);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponseBody, Throwable error) {
                if (mApiAccessEvents != null)
                    if (errorResponseBody != null) {
                        try {
                            // Error handling matches every other call here: the msg field of a
                            // UTF-8 JSON body, with tryAginMessage when decoding fails or no body
                            // exists.
                            mApiAccessEvents.Result(ResultCode_UnSuccess, new JSONObject(new String(errorResponseBody, "UTF-8")).get("msg").toString(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else {
                        mApiAccessEvents.Result(ResultCode_UnSuccess, tryAginMessage, null);
                    }
            }
        });
    }

}
