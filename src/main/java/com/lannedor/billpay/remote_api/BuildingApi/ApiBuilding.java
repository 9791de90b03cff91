/*
 * Wraps a server's building-management endpoints as asynchronous HTTP calls. Each public method
 * builds a URL from the inherited HTTPS prefix, base url and a fixed endpoint name, fills a
 * RequestParams form, and sends it with a client from createAsyncHttpClient, returning the
 * RequestHandle so the caller can cancel it. Every outcome is reported through the single
 * inherited listener mApiAccessEvents as Result(code, message, payload), so callers must register
 * that listener before starting a request. Success handlers mostly hand over the raw response
 * bytes for the caller to parse. Failure handlers try to pull a "msg" field from a JSON error
 * body.
 */
package com.lannedor.billpay.remote_api.BuildingApi;

import android.content.Context;
import android.util.Log;

import com.lannedor.billpay.activity.managerActivities.ReportDetailActivity;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * All methods report to the same mApiAccessEvents field. Requests started in parallel on one
 * instance therefore reach one listener, and the Result arguments alone do not say which request
 * finished.
 */
public class ApiBuilding extends ApiAccess {
    /**
     * The context is passed straight to ApiAccess, which supplies the url, client factory,
     * listener field and fallback message used below.
     */
    public ApiBuilding(Context context) {
        super(context);
    }

    /**
     * Form-field keys. These strings must match the names the server expects. Renaming a value
     * breaks the request even though the Java code still compiles.
     */
    public static final String BUILDING_NAME = "name";
    public static final String BUILDING_TYPE = "type";
    public static final String BUILDING_LATITUDE = "latitude";
    public static final String BUILDING_LONGITUDE = "longitude";
    public static final String BUILDING_UNIT_COUNT = "unit_count";
    /**
     * The server-side building id, held locally in spBuildingId, travels under the key
     * "building_id", not under BUILDING_ID ("id").
     */
    public static final String BUILDING_SP_ID = "building_id";
    public static final String BUILDING_ID = "id";
    public static final String BUILDING_MANAGER_USER_ID = "manager_user_id";
    public static final String BUILDING_BUDGET_CREDIT = "budget_credit";
    /**
     * Sent as the integer 1 or 0 by updateBuilding, not as a boolean literal.
     */
    public static final String IS_ADMIN_VIEWABLE = "is_admin_viewable";
    public static final String FULL_NAME = "fullname";
    public static final String NEW_ADMIN_MOBILE = "new_admin_mobile";
    /**
     * REQUEST_ID, NEW_TOKEN and OLD_TOKEN are the three inputs of confirmBuildingchangeAdmin.
     */
    public static final String REQUEST_ID = "request_id";
    public static final String NEW_TOKEN = "new_token";
    public static final String OLD_TOKEN = "old_token";

    /**
     * Keys for the credit-log report request. STATUS_RESPONSE is added only when a download format
     * is asked for.
     */
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String BILL_NUMBER = "bill_number";
    public static final String STATUS_RESPONSE = "statusResponse";

    /**
     * Creates a building on the server and, unlike the other methods, parses the success body
     * itself. The server-assigned id is written back into the passed Building before that same
     * object is returned as the payload. The caller's instance is therefore changed in place.
     */
    public RequestHandle addBuilding(final Building building) {
        String url = HTTPS + this.url + "add_new_building";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(BUILDING_NAME, building.title);
        // Only the enum constant's name is sent. Renaming a constant of buildingType changes what
        // the server receives.
        params.put(BUILDING_TYPE, String.valueOf(building.buildingType.name()));
        // Coordinates and unit count go out as their String.valueOf text, for example a latitude
        // of 35.7 becomes "35.7".
        params.put(BUILDING_LATITUDE, String.valueOf(building.latitude));
        params.put(BUILDING_LONGITUDE, String.valueOf(building.longitude));
        params.put(BUILDING_UNIT_COUNT, String.valueOf(building.unitCount));
        // The anonymous handler captures building, which is why the parameter is final. Its
        // onSuccess mutates that object when the response arrives.
        return client.post(url, params, new AsyncHttpResponseHandler() {
            // Cancelling through the returned handle lands here. It reports UnSuccess with an
            // empty message, unlike the other failure paths, which pass the server's msg or
            // tryAginMessage.
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, "", null);
            }

            // Expects a body like {"data":{"sp_building_id":...},"msg":...}. A missing key, a
            // wrong type or non-JSON text throws into the catch below.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // message stays null until "msg" has been read. The catch uses this to tell a
                // parsing failure from a failure in the listener call itself.
                String message = null;
                try {
                    JSONObject jsonResponse = new JSONObject(new String(responseBody, "UTF-8"));
                    JSONObject innerData = (JSONObject) jsonResponse.get("data");
                    // The id is read as any JSON value and converted through its text, so both 42
                    // and "42" parse to 42. A non-numeric value throws NumberFormatException.
                    int sp_building_id = Integer.parseInt(String.valueOf(innerData.get("sp_building_id")));
                    // This assignment happens before "msg" is read. If "msg" is missing, the
                    // Building already carries the new id even though UnSuccess is reported.
                    building.spBuildingId = sp_building_id;
                    message = jsonResponse.get("msg").toString();
                    // There is no null check here. With no listener set, the call throws and ends
                    // in the catch, where the non-null message suppresses any further callback.
                    mApiAccessEvents.Result(ApiAccess.ResultCode_Success, message, building);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Only a failure before "msg" was read produces the fallback UnSuccess
                    // callback. Once message is set, a second callback is never sent, so the
                    // listener hears at most one Result from this handler.
                    if (message == null && mApiAccessEvents != null)
                        mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);
                }
            }

            // Shared failure pattern, repeated in every method below: nothing is reported when no
            // listener is set. A non-null body is parsed for its "msg" text. A missing body,
            // non-JSON body or absent "msg" falls back to tryAginMessage.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            String message = "";
                            // The body is decoded as UTF-8 regardless of the Content-Type header
                            // the server sent.
                            JSONObject jsonResponse = new JSONObject(new String(responseBody, "UTF-8"));
                            message = jsonResponse.get("msg").toString();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, message, null);
                        } catch (Exception _ex) {
                            _ex.printStackTrace();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else
                        mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);

                }
            }
        });
    }

    /**
     * Fetches the buildings for the current user with no parameters. The server must identify the
     * user from whatever createAsyncHttpClient attaches to the client.
     */
    public RequestHandle getUserBuildings() {
        String url = HTTPS + this.url + "get_building_user_is_admin";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        // A plain GET. The empty RequestParams adds no query string.
        return client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, "", null);
            }

            // Success passes the undecoded response bytes with an empty message. Parsing, and any
            // error contained in a 200 response, are left to the listener.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The listener is not null-checked here. If it is missing, the resulting
                    // exception is only printed and no callback occurs.
                    mApiAccessEvents.Result(ApiAccess.ResultCode_Success, "", responseBody);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            String message = "";
                            JSONObject jsonResponse = new JSONObject(new String(responseBody, "UTF-8"));
                            message = jsonResponse.get("msg").toString();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, message, null);
                        } catch (Exception _ex) {
                            _ex.printStackTrace();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else
                        mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);

                }
            }
        });

    }

    /**
     * Reads the full data set for one building, identified solely by its spBuildingId. Any other
     * field of the passed Building is ignored.
     */
    public RequestHandle getBuildingData(final Building building) {
        String url = HTTPS + this.url + "get_building_all_data";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        // Sent as a query parameter because this request is a GET.
        params.put(BUILDING_SP_ID, building.spBuildingId);
        return client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    mApiAccessEvents.Result(ApiAccess.ResultCode_Success, "", responseBody);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Logs the HTTP status at debug level before the usual failure handling, for
                // example "404" for a missing endpoint.
                Log.d("error code=========", String.valueOf(statusCode));
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            String message = "";
                            JSONObject jsonResponse = new JSONObject(new String(responseBody, "UTF-8"));
                            message = jsonResponse.get("msg").toString();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, message, null);
                        } catch (Exception _ex) {
                            _ex.printStackTrace();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else
                        mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);

                }
            }
        });
    }

    /**
     * Pushes an edited building to the server in one POST. Every editable field is sent together,
     * so a field left unset on the Building object is sent as its default value rather than
     * skipped.
     */
    public RequestHandle updateBuilding(Building building, boolean isAdminViewable) {
        String url = HTTPS + this.url + "update_building_data";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();

        params.put(BUILDING_SP_ID, building.spBuildingId);
        params.put(BUILDING_NAME, building.title);
        // Sends the enum name directly, matching what addBuilding sends under the same key.
        params.put(BUILDING_TYPE, building.buildingType.name());
        params.put(BUILDING_UNIT_COUNT, building.unitCount);
        params.put(BUILDING_BUDGET_CREDIT, building.budgetCredit);
        // Coordinates are boxed as Double objects here rather than converted with String.valueOf
        // as in addBuilding. The form value is built by RequestParams from the object.
        params.put(BUILDING_LATITUDE, Double.valueOf(building.latitude));
        params.put(BUILDING_LONGITUDE, Double.valueOf(building.longitude));
        params.put(BUILDING_MANAGER_USER_ID, building.managerUSerId);
        // Converts the flag to an integer: true becomes 1 and false becomes 0.
        params.put(IS_ADMIN_VIEWABLE, isAdminViewable ? 1 : 0);
        // The success payload is the raw response body. Nothing in the passed Building is updated
        // locally by this call.
        return client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    mApiAccessEvents.Result(ApiAccess.ResultCode_Success, "", responseBody);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            String message = "";
                            JSONObject jsonResponse = new JSONObject(new String(responseBody, "UTF-8"));
                            message = jsonResponse.get("msg").toString();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, message, null);
                        } catch (Exception _ex) {
                            _ex.printStackTrace();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else
                        mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);

                }
            }
        });
    }

    /**
     * Asks the server to delete the building with this spBuildingId. The local Building object is
     * left unchanged, so removing it from local storage is up to the caller.
     */
    public RequestHandle deleteBuilding(final Building building) {
        String url = HTTPS + this.url + "delete_building";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(BUILDING_SP_ID, building.spBuildingId);
        // Deletion is issued as a GET, so the id travels in the URL query string rather than in a
        // form body.
        return client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    mApiAccessEvents.Result(ApiAccess.ResultCode_Success, "", responseBody);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            String message = "";
                            JSONObject jsonResponse = new JSONObject(new String(responseBody, "UTF-8"));
                            message = jsonResponse.get("msg").toString();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, message, null);
                        } catch (Exception _ex) {
                            _ex.printStackTrace();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else
                        mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);

                }
            }
        });
    }

    /**
     * Starts handing a building to another administrator, identified by a mobile number string.
     * The mobile value is sent as given, without any format check.
     */
    public RequestHandle requestBuildingchangeAdmin(Building building, String newAdminMobile) {
        String url = HTTPS + this.url + "request_building_change_admin";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(NEW_ADMIN_MOBILE, newAdminMobile);
        params.put(BUILDING_SP_ID, building.spBuildingId);
        // The raw response is handed to the listener. Pulling anything out of it, such as the
        // request id that confirmBuildingchangeAdmin takes, happens in the caller's code.
        return client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    mApiAccessEvents.Result(ApiAccess.ResultCode_Success, "", responseBody);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            String message = "";
                            JSONObject jsonResponse = new JSONObject(new String(responseBody, "UTF-8"));
                            message = jsonResponse.get("msg").toString();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, message, null);
                        } catch (Exception _ex) {
                            _ex.printStackTrace();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else
                        mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);

                }
            }
        });
    }

    /**
     * Completes an admin change by posting a request id with a new and an old token. All three are
     * passed through as strings without validation, so null or empty values reach RequestParams
     * unchanged.
     */
    public RequestHandle confirmBuildingchangeAdmin(String requestId, String newToken, String oldToken) {
        String url = HTTPS + this.url + "confirm_building_change_admin";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(REQUEST_ID, requestId);
        params.put(NEW_TOKEN, newToken);
        params.put(OLD_TOKEN, oldToken);
        return client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    mApiAccessEvents.Result(ApiAccess.ResultCode_Success, "", responseBody);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            String message = "";
                            JSONObject jsonResponse = new JSONObject(new String(responseBody, "UTF-8"));
                            message = jsonResponse.get("msg").toString();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, message, null);
                        } catch (Exception _ex) {
                            _ex.printStackTrace();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else
                        mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);

                }
            }
        });
    }

    /**
     * Fetches credit-log entries for a building between two dates, or asks for them as a
     * downloadable file. The dates are sent as the caller formats them, and type must not be null
     * because equals is called on it.
     */
    public RequestHandle getBuildingCreditLog(Long building_id , String start_date, String end_date,
                                              ReportDetailActivity.DownloadFileType type) {
        String url = HTTPS + this.url + "get_dashboard_building_credit_logs";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        // building_id is a boxed Long. It is sent under the same "building_id" key that other
        // methods fill from spBuildingId.
        params.put(BUILDING_SP_ID, building_id);
        params.put(START_DATE, start_date);
        params.put(END_DATE, end_date);

        // With DownloadFileType.none, no statusResponse field is added and the server receives
        // only the id and the date range.
        if (!type.equals(ReportDetailActivity.DownloadFileType.none)) {
            // Two-way choice: pdf sends "pdf", and every other non-none type sends "exel". For
            // example, a spreadsheet type yields statusResponse=exel.
            String status = type.equals(ReportDetailActivity.DownloadFileType.pdf) ? "pdf" : "exel";
            params.put(STATUS_RESPONSE, status);
        }
        return client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // For a download request, the bytes passed on are whatever file body the
                    // server returned, not JSON. The listener must know which form it asked for.
                    mApiAccessEvents.Result(ApiAccess.ResultCode_Success, "", responseBody);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Same debug logging of the status code as getBuildingData, placed ahead of the
                // standard msg-extraction failure path.
                Log.d("error code=========", String.valueOf(statusCode));
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            String message = "";
                            JSONObject jsonResponse = new JSONObject(new String(responseBody, "UTF-8"));
                            message = jsonResponse.get("msg").toString();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, message, null);
                        } catch (Exception _ex) {
                            _ex.printStackTrace();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else
                        mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);

                }
            }
        });
    }

    /**
     * Updates the current user's full name. No building id is sent, so the server must tell the
     * user apart by what createAsyncHttpClient attaches to the client.
     */
    public RequestHandle updateUser(String fullName) {
        String url = HTTPS + this.url + "update_user";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(FULL_NAME, fullName);
        return client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    mApiAccessEvents.Result(ApiAccess.ResultCode_Success, "", responseBody);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            String message = "";
                            JSONObject jsonResponse = new JSONObject(new String(responseBody, "UTF-8"));
                            message = jsonResponse.get("msg").toString();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, message, null);
                        } catch (Exception _ex) {
                            _ex.printStackTrace();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else
                        mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);

                }
            }
        });
    }

    /**
     * Links a bill to a building by posting the building's spBuildingId and the bill number. The
     * Building object is not modified, and the server's reply goes to the listener unparsed.
     */
    public RequestHandle attachBillToBuilding(Building building, long billNumber) {
        String url = HTTPS + this.url + "bill_attach_to_building";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put(BUILDING_SP_ID, building.spBuildingId);
        // The bill number is a primitive long and is sent under "bill_number".
        params.put(BILL_NUMBER, billNumber);
        return client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    mApiAccessEvents.Result(ApiAccess.ResultCode_Success, "", responseBody);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            String message = "";
                            JSONObject jsonResponse = new JSONObject(new String(responseBody, "UTF-8"));
                            message = jsonResponse.get("msg").toString();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, message, null);
                        } catch (Exception _ex) {
                            _ex.printStackTrace();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else
                        mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);

                }
            }
        });
    }

    /**
     * Reverses attachBillToBuilding. It takes the building id as a raw long instead of a Building,
     * so callers without a loaded Building object can still detach a bill.
     */
    public RequestHandle deAattachBillToBuilding(long buildingId, long billNumber) {
        String url = HTTPS + this.url + "bill_dettach_to_building";
        AsyncHttpClient client = createAsyncHttpClient();
        RequestParams params = new RequestParams();
        // The raw id goes under the same "building_id" key that attachBillToBuilding fills from
        // spBuildingId. Both calls must use the same id for the detach to match the earlier
        // attach.
        params.put(BUILDING_SP_ID, buildingId);
        params.put(BILL_NUMBER, billNumber);
        // Like attach, this is a POST. Cancelling it, a failed response or a success are reported
        // through the same three-way handler used by every method above.
        return client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (mApiAccessEvents != null)
                    mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, "", null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    mApiAccessEvents.Result(ApiAccess.ResultCode_Success, "", responseBody);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mApiAccessEvents != null) {
                    if (responseBody != null) {
                        try {
                            String message = "";
                            JSONObject jsonResponse = new JSONObject(new String(responseBody, "UTF-8"));
                            message = jsonResponse.get("msg").toString();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, message, null);
                        } catch (Exception _ex) {
                            _ex.printStackTrace();
                            mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);
                        }
                    } else
                        mApiAccessEvents.Result(ApiAccess.ResultCode_UnSuccess, tryAginMessage, null);

                }
            }
        });
    }

}
