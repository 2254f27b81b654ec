/*
 * Turns each request method of DataRequest.NetworkRequest into an asynchronous Retrofit call on
 * one APIService and reports the outcome to a callback supplied by the caller. Every request
 * method has the same shape: build the Call from its arguments, enqueue it, then in onResponse
 * either convert a 2xx body into the callback's type or read the error body through
 * parseErrorJson; transport failures go to onFailure. Most successful bodies are sent through Gson
 * twice, so the callback gets a typed object plus the JSON text it came from. One static instance
 * is shared, and getInstance replaces it while Constants.firstAuthorizedRequest is set and an
 * access token is present. Each replacement builds a new Retrofit and service through
 * createService.
 */
package ng.com.epump.station.data;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import ng.com.epump.station.model.AddBankAccountVM;
import ng.com.epump.station.model.AmountVM;
import ng.com.epump.station.model.BankAccount;
import ng.com.epump.station.model.BankModel;
import ng.com.epump.station.model.Branch;
import ng.com.epump.station.model.BranchSettings;
import ng.com.epump.station.model.BranchWallet;
import ng.com.epump.station.model.Company;
import ng.com.epump.station.model.Constants;
import ng.com.epump.station.model.Deposit;
import ng.com.epump.station.model.DepositReference;
import ng.com.epump.station.model.Dipping;
import ng.com.epump.station.model.DriverLocationModel;
import ng.com.epump.station.model.EOD_Transaction;
import ng.com.epump.station.model.EndOfDayReport;
import ng.com.epump.station.model.Expense;
import ng.com.epump.station.model.ExpenseCategory;
import ng.com.epump.station.model.InvoiceStatus;
import ng.com.epump.station.model.LoginRequest;
import ng.com.epump.station.model.MaintenanceRequest;
import ng.com.epump.station.model.ManualPumpTrans;
import ng.com.epump.station.model.OTPResponse;
import ng.com.epump.station.model.PosVoucherSale;
import ng.com.epump.station.model.ProductOrder;
import ng.com.epump.station.model.ProductPrice;
import ng.com.epump.station.model.ProductSale;
import ng.com.epump.station.model.ProductSalesDaily;
import ng.com.epump.station.model.ProductSalesMonthly;
import ng.com.epump.station.model.Pump;
import ng.com.epump.station.model.PumpRTT;
import ng.com.epump.station.model.PumpTransaction;
import ng.com.epump.station.model.QuickFuelRequest;
import ng.com.epump.station.model.QuickFuelResponse;
import ng.com.epump.station.model.ReferenceVM;
import ng.com.epump.station.model.RegisterRequest;
import ng.com.epump.station.model.RejectionData;
import ng.com.epump.station.model.RequestModel;
import ng.com.epump.station.model.ResetPasswordRequest;
import ng.com.epump.station.model.ResponseModel;
import ng.com.epump.station.model.ReverseQuickFuelRequest;
import ng.com.epump.station.model.ReverseQuickFuelResponse;
import ng.com.epump.station.model.Shift;
import ng.com.epump.station.model.ShiftAssignment;
import ng.com.epump.station.model.Staff;
import ng.com.epump.station.model.State;
import ng.com.epump.station.model.Tank;
import ng.com.epump.station.model.TankDipRequest;
import ng.com.epump.station.model.TankFillVM;
import ng.com.epump.station.model.TankFilled;
import ng.com.epump.station.model.TankSale;
import ng.com.epump.station.model.TankTransaction;
import ng.com.epump.station.model.TokenResponse;
import ng.com.epump.station.model.VoucherShift;
import ng.com.epump.station.model.VoucherShiftCloseResponse;
import ng.com.epump.station.steps.EODSummaryDTO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class NetworkReqImpl implements DataRequest.NetworkRequest {

    /**
     * Created eagerly when the class loads, so the constructor and createService run the first
     * time anything touches this class. getInstance may later overwrite this reference, which
     * leaves earlier holders with the old instance.
     */
    private static NetworkReqImpl requestInstance = new NetworkReqImpl();

    /**
     * The Retrofit-generated client that every request method calls. It is assigned only in
     * createService, and the constructor runs that, so it is set before any request method can be
     * reached.
     */
    private APIService service;
    /**
     * Held per instance and null in each new instance, so the null check in createService always
     * passes when the constructor calls it, and every instance builds its own Retrofit.
     */
    private Retrofit retrofit;
    private Activity activity;
    private Context context;
    /**
     * Passed as the second argument of onError when the HTTP error body cannot be read or its
     * parsed result is null, so callers get this fixed text instead of a raw body.
     */
    private String errorParsingError = "An error occurred parsing the error response";

    /**
     * Private, so instances come only from the static field and getInstance. The service is built
     * here right away, which means a returned instance can enqueue calls at once.
     */
    private NetworkReqImpl() {
        createService();
    }

    /**
     * Returns the shared instance, first swapping in a new one when both conditions below hold.
     * Nothing here clears Constants.firstAuthorizedRequest, so while it stays true and the token
     * is non-empty, each call builds a fresh Retrofit and APIService. When the flag is false,
     * every call returns the same object. Constants.ACCESS_TOKEN must be non-null, because isEmpty
     * is called on it directly.
     */
    public static NetworkReqImpl getInstance() {
        // Both checks are needed: the flag alone with an empty token keeps the existing instance,
        // and a token with the flag unset does too.
        if(Constants.firstAuthorizedRequest && !Constants.ACCESS_TOKEN.isEmpty()){
            requestInstance = new NetworkReqImpl();
        }
        return requestInstance;
    }

    /**
     * Decodes an HTTP error body into an Error. Gson returns null for an empty string, so an empty
     * error body yields null here. The callers then throw NullPointerException on getMessage,
     * catch it, and report "error" with errorParsingError. Malformed JSON makes Gson throw, and
     * that case is handled below.
     */
    private Error parseErrorJson(String errorJson) {
        try{
            // A new Gson with default settings is made on every call, so no configuration is
            // shared with the Gson instances in the response handlers.
            Gson gson = new Gson();
            return gson.fromJson(errorJson, Error.class);
        }catch (Exception e){
            e.printStackTrace();
            // Any parsing exception falls back to an Error built from 500 and the unparsed text.
            // Callers still get a non-null object and can call getMessage on it.
            return new Error(500, errorJson);
        }
    }

    /**
     * Sends the email and password as a LoginRequest body and reports a TokenResponse. The error
     * handling here is the pattern used by every request method: read the error body once, parse
     * it, and report the parsed message with the raw text. If the body cannot be read, "error" and
     * errorParsingError are reported instead.
     */
    @Override
    public void login(String email, String password, Callbacks.OnLoginComplete callback) {
        // The credentials are wrapped unchanged; neither value is checked or trimmed before
        // sending.
        LoginRequest loginRequest = new LoginRequest(email, password);
        Call<TokenResponse> call = service.login(loginRequest);
        call.enqueue(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                // Retrofit counts only codes from 200 to 299 as successful. A 204 with no body
                // lands in this branch, with a null body.
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    // Serialising the Retrofit body gives the JSON text handed to the callback. A
                    // null body becomes the text "null", and parsing that back gives null, so the
                    // callback then receives (null, "null").
                    String passedDataToNextStep = gson.toJson(response.body());
                    // Parsing the JSON again yields a TokenResponse that Gson builds from the
                    // text, separate from the body object Retrofit produced.
                    TokenResponse tokenResponse = gson.fromJson(passedDataToNextStep, TokenResponse.class);
                    callback.onSuccess(tokenResponse, passedDataToNextStep);
                } else {
                    try {
                        // errorBody() may be null, which throws NullPointerException on string(),
                        // and string() can throw IOException while reading. The body can be read
                        // only once, so the text is kept in errorResponse for both uses below.
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        // The first argument is the server's message as Error exposes it. The
                        // second is the untouched error text, so callers can inspect fields that
                        // Error does not map.
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                // Runs when no HTTP response was received, or when converting the body threw. The
                // throwable's message can be null. The empty second argument sets these failures
                // apart from HTTP errors, which carry the raw body or errorParsingError.
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Fetches every Branch the service returns for the current session; there is no filter
     * argument. It reports the list and its JSON through OnBranchesComplete, the same callback
     * type that branches(companyId) uses.
     */
    @Override
    public void getBranch(Callbacks.OnBranchesComplete callback) {
        Call<List<Branch>> call = service.getBranch();
        call.enqueue(new Callback<List<Branch>>() {
            @Override
            public void onResponse(Call<List<Branch>> call, Response<List<Branch>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    // The anonymous TypeToken subclass keeps the element type List<Branch> at
                    // runtime. A plain List.class would make Gson fill the list with generic maps
                    // instead of Branch objects.
                    List<Branch> sourceData = gson.fromJson(json, new TypeToken<List<Branch>>(){}.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Branch>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Fetches the Company list without arguments and reports it through OnCompaniesComplete, with
     * the same round-trip and error handling as getBranch.
     */
    @Override
    public void getCompany(Callbacks.OnCompaniesComplete callback) {
        Call<List<Company>> call = service.getCompany();
        call.enqueue(new Callback<List<Company>>() {
            @Override
            public void onResponse(Call<List<Company>> call, Response<List<Company>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<Company> sourceData = gson.fromJson(json, new TypeToken<List<Company>>(){}.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Company>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RegisterRequest and expects a plain-text reply. Because ScalarsConverterFactory is
     * registered first, the body arrives as the exact text the server sent, not parsed JSON.
     */
    @Override
    public void register(RegisterRequest request, Callbacks.OnRegisterComplete callback) {
        Call<String> call = service.register(request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    // Serialising a String wraps it in quotes and escapes it. For a body ok, json
                    // becomes "ok" with quotes, and parsing it back below gives ok again. So
                    // sourceData equals the original body, and the second argument is its quoted
                    // JSON form.
                    String json = gson.toJson(response.body());
                    String sourceData = gson.fromJson(json, String.class);
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Requests ProductSale rows for one branch between start and end. The dates are forwarded
     * unchanged, unlike companySales, which rewrites slashes first.
     */
    @Override
    public void sales(String branchId, String start, String end, Callbacks.OnProductSalesComplete callback) {
        Call<List<ProductSale>> call = service.sales(branchId, start, end);
        call.enqueue(new Callback<List<ProductSale>>() {
            @Override
            public void onResponse(Call<List<ProductSale>> call, Response<List<ProductSale>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<ProductSale> sourceData = gson.fromJson(json, new TypeToken<List<ProductSale>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ProductSale>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }


    /**
     * Company-wide counterpart of sales. Each date must be non-null, because replace is called on
     * it before any request is made; a null date throws out of this method, and the callback is
     * never invoked.
     */
    @Override
    public void companySales(String companyId, String startDate, String endDate, Callbacks.OnProductSalesComplete callback) {
        // The endpoint expects dates separated by dashes instead of slashes
        String startDate1 = startDate.replace("/", "-");
        // String.replace swaps every literal slash, not just the first, and is not a regex. For
        // example x/y/z becomes x-y-z, and a date with no slashes passes through unchanged.
        String endDate1 = endDate.replace("/", "-");
        Call<List<ProductSale>> call = service.companySales(companyId, startDate1, endDate1);
        call.enqueue(new Callback<List<ProductSale>>() {
            @Override
            public void onResponse(Call<List<ProductSale>> call, Response<List<ProductSale>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<ProductSale> sourceData = gson.fromJson(json, new TypeToken<List<ProductSale>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ProductSale>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the whole RequestModel as the request body. The reply is a list of ProductSalesDaily,
     * passed to the callback as objects and JSON.
     */
    @Override
    public void dailySales(RequestModel request, Callbacks.OnProductSalesDailyComplete callback) {
        Call<List<ProductSalesDaily>> call = service.dailySales(request);
        call.enqueue(new Callback<List<ProductSalesDaily>>() {
            @Override
            public void onResponse(Call<List<ProductSalesDaily>> call, Response<List<ProductSalesDaily>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<ProductSalesDaily> sourceData = gson.fromJson(json, new TypeToken<List<ProductSalesDaily>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ProductSalesDaily>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Monthly counterpart of dailySales: the same RequestModel body, with a ProductSalesMonthly
     * list in reply.
     */
    @Override
    public void monthlySales(RequestModel request, Callbacks.OnProductSalesMonthlyComplete callback) {
        Call<List<ProductSalesMonthly>> call = service.monthlySales(request);
        call.enqueue(new Callback<List<ProductSalesMonthly>>() {
            @Override
            public void onResponse(Call<List<ProductSalesMonthly>> call, Response<List<ProductSalesMonthly>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<ProductSalesMonthly> sourceData = gson.fromJson(json, new TypeToken<List<ProductSalesMonthly>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ProductSalesMonthly>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts a RequestModel and reports the plain-text reply. sourceData is the reply text, and the
     * second argument is that text as a quoted JSON string, as described in register.
     */
    @Override
    public void recordTrans(RequestModel request, Callbacks.OnRecordTransComplete callback) {
        Call<String> call = service.recordTrans(request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    String sourceData = gson.fromJson(json, String.class);
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Looks up TankSale rows for one branch on one date. Both strings go to the service in the
     * order branchId, date.
     */
    @Override
    public void getTankSales(String branchId, String date, Callbacks.OnGetTankSalesComplete callback) {
        Call<List<TankSale>> call = service.getTankSales(branchId, date);
        call.enqueue(new Callback<List<TankSale>>() {
            @Override
            public void onResponse(Call<List<TankSale>> call, Response<List<TankSale>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<TankSale> sourceData = gson.fromJson(json, new TypeToken<List<TankSale>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<TankSale>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Returns ProductSale rows like sales does, but for a single date. It reports through
     * OnGetPumpSalesComplete, so it does not share a callback with sales.
     */
    @Override
    public void getPumpSales(String branchId, String date, Callbacks.OnGetPumpSalesComplete callback) {
        Call<List<ProductSale>> call = service.getPumpSales(branchId, date);
        call.enqueue(new Callback<List<ProductSale>>() {
            @Override
            public void onResponse(Call<List<ProductSale>> call, Response<List<ProductSale>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<ProductSale> sourceData = gson.fromJson(json, new TypeToken<List<ProductSale>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ProductSale>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Passes the single date as both range arguments, which limits the query to that one day. The
     * reply is a list of AmountVM.
     */
    @Override
    public void getBankTrans(String branchId, String date, Callbacks.OnGetBankTransComplete callback) {
        Call<List<AmountVM>> call = service.getBankTrans(branchId, date, date);
        call.enqueue(new Callback<List<AmountVM>>() {
            @Override
            public void onResponse(Call<List<AmountVM>> call, Response<List<AmountVM>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<AmountVM> sourceData = gson.fromJson(json, new TypeToken<List<AmountVM>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<AmountVM>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Fetches PosVoucherSale rows for one branch and date, with the usual list round-trip and
     * error handling.
     */
    @Override
    public void getPosVoucherSales(String branchId, String date, Callbacks.OnGetPosVoucherSalesComplete callback) {
        Call<List<PosVoucherSale>> call = service.getPosVoucherSales(branchId, date);
        call.enqueue(new Callback<List<PosVoucherSale>>() {
            @Override
            public void onResponse(Call<List<PosVoucherSale>> call, Response<List<PosVoucherSale>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<PosVoucherSale> sourceData = gson.fromJson(json, new TypeToken<List<PosVoucherSale>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<PosVoucherSale>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel and receives one EndOfDayReport. EndOfDayReport is not generic, so a
     * class literal is enough for the round-trip and no TypeToken is needed.
     */
    @Override
    public void accountSummary(RequestModel request, Callbacks.OnAccountSummaryComplete callback) {
        Call<EndOfDayReport> call = service.accountSummary(request);
        call.enqueue(new Callback<EndOfDayReport>() {
            @Override
            public void onResponse(Call<EndOfDayReport> call, Response<EndOfDayReport> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    EndOfDayReport sourceData = gson.fromJson(json, EndOfDayReport.class);
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<EndOfDayReport> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Lists the branches of one company. It shares OnBranchesComplete with getBranch, so one
     * callback implementation can serve both.
     */
    @Override
    public void branches(String companyId, Callbacks.OnBranchesComplete callback) {
        Call<List<Branch>> call = service.branches(companyId);
        call.enqueue(new Callback<List<Branch>>() {
            @Override
            public void onResponse(Call<List<Branch>> call, Response<List<Branch>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<Branch> sourceData = gson.fromJson(json, new TypeToken<List<Branch>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Branch>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Only the branch id is taken from the request, so request.getBranchId() must be non-null. A
     * null id throws NullPointerException from this method before any call is enqueued, and the
     * callback is never invoked.
     */
    @Override
    public void tanks(RequestModel request, Callbacks.OnTanksComplete callback) {
        Call<List<Tank>> call = service.tanks(request.getBranchId().toString());
        call.enqueue(new Callback<List<Tank>>() {
            @Override
            public void onResponse(Call<List<Tank>> call, Response<List<Tank>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<Tank> sourceData = gson.fromJson(json, new TypeToken<List<Tank>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        // Only here is the HTTP status copied onto the parsed error. The callback
                        // still receives just the message and the raw body, as in the other
                        // methods.
                        error.setStatusCode(response.code());
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Tank>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel and reports a TankTransaction list. tankDischarge uses the same reply
     * type and callback.
     */
    @Override
    public void tankTrans(RequestModel request, Callbacks.OnTankTransComplete callback) {
        Call<List<TankTransaction>> call = service.tankTrans(request);
        call.enqueue(new Callback<List<TankTransaction>>() {
            @Override
            public void onResponse(Call<List<TankTransaction>> call, Response<List<TankTransaction>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<TankTransaction> sourceData = gson.fromJson(json, new TypeToken<List<TankTransaction>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<TankTransaction>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Same request, reply type and callback as tankTrans, but sent through service.tankDischarge.
     * One callback class can therefore handle both.
     */
    @Override
    public void tankDischarge(RequestModel request, Callbacks.OnTankTransComplete callback) {
        Call<List<TankTransaction>> call = service.tankDischarge(request);
        call.enqueue(new Callback<List<TankTransaction>>() {
            @Override
            public void onResponse(Call<List<TankTransaction>> call, Response<List<TankTransaction>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<TankTransaction> sourceData = gson.fromJson(json, new TypeToken<List<TankTransaction>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<TankTransaction>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel and passes on the plain-text reply with its quoted JSON form.
     */
    @Override
    public void fillTank(RequestModel request, Callbacks.OnFillTankComplete callback) {
        Call<String> call = service.fillTank(request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    String sourceData = gson.fromJson(json, String.class);
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Sends a TankDipRequest and gets a TankFillVM back. endFill uses the same request type, reply
     * type and callback, so the two can share handling code.
     */
    @Override
    public void startFill(TankDipRequest request, Callbacks.OnTankFillComplete callback) {
        Call<TankFillVM> call = service.startFill(request);
        call.enqueue(new Callback<TankFillVM>() {
            @Override
            public void onResponse(Call<TankFillVM> call, Response<TankFillVM> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    TankFillVM sourceData = gson.fromJson(json, TankFillVM.class);
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<TankFillVM> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Matches startFill in every type. It differs only in calling service.endFill.
     */
    @Override
    public void endFill(TankDipRequest request, Callbacks.OnTankFillComplete callback) {
        Call<TankFillVM> call = service.endFill(request);
        call.enqueue(new Callback<TankFillVM>() {
            @Override
            public void onResponse(Call<TankFillVM> call, Response<TankFillVM> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    TankFillVM sourceData = gson.fromJson(json, TankFillVM.class);
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<TankFillVM> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Fetches the TankFilled entries for one branch on one date, as a list plus its JSON.
     */
    @Override
    public void getFilledTanks(String branchId, String date, Callbacks.OnTanksFilledComplete callback) {
        Call<List<TankFilled>> call = service.getFilledTanks(branchId, date);
        call.enqueue(new Callback<List<TankFilled>>() {
            @Override
            public void onResponse(Call<List<TankFilled>> call, Response<List<TankFilled>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<TankFilled> sourceData = gson.fromJson(json, new TypeToken<List<TankFilled>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<TankFilled>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts a RequestModel through service.tankDip and reports the plain-text reply, as
     * recordTrans does.
     */
    @Override
    public void tankDip(RequestModel request, Callbacks.OnTankDipComplete callback) {
        Call<String> call = service.tankDip(request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    String sourceData = gson.fromJson(json, String.class);
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Forwards branch id, tank id, start and end separately instead of posting the whole
     * RequestModel.
     */
    @Override
    public void dipping(RequestModel request, Callbacks.OnDipLoadComplete callback) {
        // A missing tank id becomes an empty string, so the service always receives a String here
        // and never null. The branch id and dates are passed without any such check.
        String tankId = request.getTankId() == null ? "" : request.getTankId().toString();
        Call<List<Dipping>> call = service.dipping(request.getBranchId(), tankId, request.getStart(), request.getEnd());
        call.enqueue(new Callback<List<Dipping>>() {
            @Override
            public void onResponse(Call<List<Dipping>> call, Response<List<Dipping>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<Dipping> sourceData = gson.fromJson(json, new TypeToken<List<Dipping>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Dipping>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Lists the Pump records of one branch.
     */
    @Override
    public void pumps(String branchId, Callbacks.OnPumpsComplete callback) {
        Call<List<Pump>> call = service.pumps(branchId);
        call.enqueue(new Callback<List<Pump>>() {
            @Override
            public void onResponse(Call<List<Pump>> call, Response<List<Pump>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<Pump> sourceData = gson.fromJson(json, new TypeToken<List<Pump>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Pump>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * The pump id comes before the branch id. Retrofit binds arguments by position, so this order
     * must match the parameter order of service.pumpsManualTrans.
     */
    @Override
    public void pumpsManualTrans(String pumpId, String branchId, Callbacks.OnPumpManualTransComplete callback) {
        Call<List<ManualPumpTrans>> call = service.pumpsManualTrans(pumpId, branchId);
        call.enqueue(new Callback<List<ManualPumpTrans>>() {
            @Override
            public void onResponse(Call<List<ManualPumpTrans>> call, Response<List<ManualPumpTrans>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<ManualPumpTrans> sourceData = gson.fromJson(json, new TypeToken<List<ManualPumpTrans>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ManualPumpTrans>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Fetches one Pump by request.getId(), which must be non-null because toString is called on it
     * before the call is built.
     */
    @Override
    public void pumpDetail(RequestModel request, Callbacks.OnPumpDetailComplete callback) {
        Call<Pump> call = service.pumpDetail(request.getId().toString());
        call.enqueue(new Callback<Pump>() {
            @Override
            public void onResponse(Call<Pump> call, Response<Pump> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    // A TypeToken for the non-generic Pump works the same as Pump.class here; it
                    // only repeats the list pattern.
                    Pump sourceData = gson.fromJson(json, new TypeToken<Pump>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<Pump> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Sends the pump id, start, end, branch id and the isEsales flag as separate arguments,
     * replying with a PumpTransaction list.
     */
    @Override
    public void pumpTrans(RequestModel request, Callbacks.OnPumpTransComplete callback) {
        // A null pump id is sent as an empty string rather than being dropped. Other fields are
        // forwarded as they are.
        String pumpId = request.getPumpId() != null ? request.getPumpId().toString() : "";
        Call<List<PumpTransaction>> call = service.pumpTrans(pumpId, request.getStart(), request.getEnd(), request.getBranchId(), request.isEsales());
        call.enqueue(new Callback<List<PumpTransaction>>() {
            @Override
            public void onResponse(Call<List<PumpTransaction>> call, Response<List<PumpTransaction>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<PumpTransaction> sourceData = gson.fromJson(json, new TypeToken<List<PumpTransaction>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<PumpTransaction>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel and reports the VoucherShift list.
     */
    @Override
    public void voucherShifts(RequestModel request, Callbacks.OnVoucherShiftsComplete callback) {
        Call<List<VoucherShift>> call = service.voucherShifts(request);
        call.enqueue(new Callback<List<VoucherShift>>() {
            @Override
            public void onResponse(Call<List<VoucherShift>> call, Response<List<VoucherShift>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<VoucherShift> sourceData = gson.fromJson(json, new TypeToken<List<VoucherShift>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<VoucherShift>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Builds the call from the branch id, tag and token taken from the request. The branch id must
     * be non-null, while the tag and token are passed as they are, even when null.
     */
    @Override
    public void verifyVoucher(RequestModel request, Callbacks.OnVerifyVoucherComplete callback) {
        Call<ResponseModel> call = service.verifyVoucher(request.getBranchId().toString(), request.getTag(), request.getToken());
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    ResponseModel sourceData = gson.fromJson(json, ResponseModel.class);
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel through service.deviceSales and returns the plain-text reply with its
     * quoted JSON form.
     */
    @Override
    public void deviceSales(RequestModel request, Callbacks.OnDeviceSalesComplete callback) {
        Call<String> call = service.deviceSales(request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    String sourceData = gson.fromJson(json, String.class);
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Sends the QuickFuelRequest as it is and reports the QuickFuelResponse object with its JSON.
     */
    @Override
    public void quickFuel(QuickFuelRequest request, Callbacks.OnQuickFuelComplete callback) {
        Call<QuickFuelResponse> call = service.quickFuel(request);
        call.enqueue(new Callback<QuickFuelResponse>() {
            @Override
            public void onResponse(Call<QuickFuelResponse> call, Response<QuickFuelResponse> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    QuickFuelResponse sourceData = gson.fromJson(json, QuickFuelResponse.class);
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<QuickFuelResponse> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Reverse counterpart of quickFuel, with its own request, reply and callback types.
     */
    @Override
    public void reverseQuickFuel(ReverseQuickFuelRequest request, Callbacks.OnReverseQuickFuelComplete callback) {
        Call<ReverseQuickFuelResponse> call = service.reverseQuickFuel(request);
        call.enqueue(new Callback<ReverseQuickFuelResponse>() {
            @Override
            public void onResponse(Call<ReverseQuickFuelResponse> call, Response<ReverseQuickFuelResponse> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    ReverseQuickFuelResponse sourceData = gson.fromJson(json, ReverseQuickFuelResponse.class);
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<ReverseQuickFuelResponse> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * The method name differs from the service call: it goes through service.lastTransactions and
     * returns EOD_Transaction rows.
     */
    @Override
    public void pastTransactions(RequestModel request, Callbacks.OnPastTransactionsComplete callback) {
        Call<List<EOD_Transaction>> call = service.lastTransactions(request);
        call.enqueue(new Callback<List<EOD_Transaction>>() {
            @Override
            public void onResponse(Call<List<EOD_Transaction>> call, Response<List<EOD_Transaction>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<EOD_Transaction> sourceData = gson.fromJson(json, new TypeToken<List<EOD_Transaction>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<EOD_Transaction>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel through service.updateSales and reports the plain-text reply.
     */
    @Override
    public void updateSales(RequestModel request, Callbacks.OnUpdateSalesComplete callback) {
        Call<String> call = service.updateSales(request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    String sourceData = gson.fromJson(json, String.class);
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel to service.rtt and gets PumpTransaction rows, the same reply type and
     * callback as pumpTrans.
     */
    @Override
    public void rtt(RequestModel request, Callbacks.OnPumpTransComplete callback) {
        Call<List<PumpTransaction>> call = service.rtt(request);
        call.enqueue(new Callback<List<PumpTransaction>>() {
            @Override
            public void onResponse(Call<List<PumpTransaction>> call, Response<List<PumpTransaction>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<PumpTransaction> sourceData = gson.fromJson(json, new TypeToken<List<PumpTransaction>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<PumpTransaction>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Uses the other service.rtt overload, the one with branch id and date. It returns PumpRTT
     * rows instead of PumpTransaction, so this method and rtt need different callbacks.
     */
    @Override
    public void getRTT(String branchId, String date, Callbacks.OnRTTComplete callback) {
        Call<List<PumpRTT>> call = service.rtt(branchId, date);
        call.enqueue(new Callback<List<PumpRTT>>() {
            @Override
            public void onResponse(Call<List<PumpRTT>> call, Response<List<PumpRTT>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<PumpRTT> sourceData = gson.fromJson(json, new TypeToken<List<PumpRTT>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<PumpRTT>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Takes only the branch id from the request, so it must be non-null. The reply is the
     * ProductPrice list for that branch.
     */
    @Override
    public void prodPrices(RequestModel request, Callbacks.OnProductPricesComplete callback) {
        Call<List<ProductPrice>> call = service.prodPrices(request.getBranchId().toString());
        call.enqueue(new Callback<List<ProductPrice>>() {
            @Override
            public void onResponse(Call<List<ProductPrice>> call, Response<List<ProductPrice>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<ProductPrice> sourceData = gson.fromJson(json, new TypeToken<List<ProductPrice>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ProductPrice>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Lists the Staff of the branch given in the request; the branch id must be non-null.
     */
    @Override
    public void staff(RequestModel request, Callbacks.OnStaffComplete callback) {
        Call<List<Staff>> call = service.staff(request.getBranchId().toString());
        call.enqueue(new Callback<List<Staff>>() {
            @Override
            public void onResponse(Call<List<Staff>> call, Response<List<Staff>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<Staff> sourceData = gson.fromJson(json, new TypeToken<List<Staff>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Staff>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Sends the branch id as a separate argument and also posts the whole request. The id
     * therefore travels twice: once on its own and once inside the body.
     */
    @Override
    public void createStaff(RequestModel request, Callbacks.OnCreateStaffComplete callback) {
        Call<String> call = service.CreateStaff(request.getBranchId().toString(), request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    // Parsing through TypeToken<String> gives the same result as String.class.
                    // sourceData is the reply text, and json is its quoted form.
                    String sourceData = gson.fromJson(json, new TypeToken<String>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel through service.createShift and reports the plain-text reply.
     */
    @Override
    public void createShift(RequestModel request, Callbacks.OnCreateShiftComplete callback) {
        Call<String> call = service.createShift(request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    String sourceData = gson.fromJson(json, new TypeToken<String>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel through service.assignShift and reports the plain-text reply.
     */
    @Override
    public void assignShift(RequestModel request, Callbacks.OnAssignShiftComplete callback) {
        Call<String> call = service.assignShift(request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    String sourceData = gson.fromJson(json, new TypeToken<String>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Lists the Shift records of the request's branch; the branch id must be non-null.
     */
    @Override
    public void shift(RequestModel request, Callbacks.OnShiftsLoadComplete callback) {
        Call<List<Shift>> call = service.shift(request.getBranchId().toString());
        call.enqueue(new Callback<List<Shift>>() {
            @Override
            public void onResponse(Call<List<Shift>> call, Response<List<Shift>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<Shift> sourceData = gson.fromJson(json, new TypeToken<List<Shift>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Shift>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Keyed by the request's shift id instead of the branch id; the shift id must be non-null,
     * because toString is called on it.
     */
    @Override
    public void shiftAssignments(RequestModel request, Callbacks.OnShiftAssignmentsLoadComplete callback) {
        Call<List<ShiftAssignment>> call = service.shiftAssignments(request.getShiftId().toString());
        call.enqueue(new Callback<List<ShiftAssignment>>() {
            @Override
            public void onResponse(Call<List<ShiftAssignment>> call, Response<List<ShiftAssignment>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<ShiftAssignment> sourceData = gson.fromJson(json, new TypeToken<List<ShiftAssignment>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ShiftAssignment>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel through service.shiftDeposit and reports the plain-text reply.
     */
    @Override
    public void shiftDeposit(RequestModel request, Callbacks.OnShiftDepositComplete callback) {
        Call<String> call = service.shiftDeposit(request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    String sourceData = gson.fromJson(json, String.class);
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel through service.closeShift and reports the plain-text reply.
     */
    @Override
    public void closeShift(RequestModel request, Callbacks.OnCloseShiftComplete callback) {
        Call<String> call = service.closeShift(request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    String sourceData = gson.fromJson(json, new TypeToken<String>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Takes only a branch id, yet reports through OnCloseShiftComplete, the callback type of
     * closeShift, so both results reach the same kind of listener.
     */
    @Override
    public void startShift(String branchId, Callbacks.OnCloseShiftComplete callback) {
        Call<String> call = service.startShift(branchId);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    String sourceData = gson.fromJson(json, new TypeToken<String>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel and receives a VoucherShiftCloseResponse object with its JSON.
     */
    public void closeVoucherShift(RequestModel request, Callbacks.OnCloseVoucherShiftComplete callback) {
        Call<VoucherShiftCloseResponse> call = service.closeVoucherShift(request);
        call.enqueue(new Callback<VoucherShiftCloseResponse>() {
            @Override
            public void onResponse(Call<VoucherShiftCloseResponse> call, Response<VoucherShiftCloseResponse> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    VoucherShiftCloseResponse sourceData = gson.fromJson(json, new TypeToken<VoucherShiftCloseResponse>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<VoucherShiftCloseResponse> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Takes no arguments and lists the State records, passed on as objects and JSON.
     */
    @Override
    public void states(Callbacks.OnStatesLoadComplete callback) {
        Call<List<State>> call = service.states();
        call.enqueue(new Callback<List<State>>() {
            @Override
            public void onResponse(Call<List<State>> call, Response<List<State>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<State> sourceData = gson.fromJson(json, new TypeToken<List<State>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<State>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Fetches the BranchWallet of one branch.
     */
    @Override
    public void getBranchWallet(String branchId, Callbacks.OnBranchWalletLoadComplete callback) {
        Call<BranchWallet> call = service.getBranchWallet(branchId);
        call.enqueue(new Callback<BranchWallet>() {
            @Override
            public void onResponse(Call<BranchWallet> call, Response<BranchWallet> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    BranchWallet sourceData = gson.fromJson(json, BranchWallet.class);
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<BranchWallet> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * The company wallet is read into the same BranchWallet type and callback as the branch
     * wallet, so both share one model.
     */
    @Override
    public void getCompanyWallet(String companyId, Callbacks.OnBranchWalletLoadComplete callback) {
        Call<BranchWallet> call = service.getCompanyWallet(companyId);
        call.enqueue(new Callback<BranchWallet>() {
            @Override
            public void onResponse(Call<BranchWallet> call, Response<BranchWallet> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    BranchWallet sourceData = gson.fromJson(json, BranchWallet.class);
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<BranchWallet> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the wallet and expects no body. Success calls the no-argument onSuccess, and any reply
     * content is ignored.
     */
    @Override
    public void addCompanyWallet(BranchWallet request, Callbacks.OnRequestComplete callback) {
        Call<Void> call = service.addCompanyWallet(request);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // With Call<Void>, only the status code matters here; no body is converted or
                // passed on.
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Same flow as addCompanyWallet, sent through service.addBranchWallet.
     */
    @Override
    public void addBranchWallet(BranchWallet request, Callbacks.OnRequestComplete callback) {
        Call<Void> call = service.addBranchWallet(request);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Passes both the company id and the branch id, replying with a BankAccount list. bankAccounts
     * shares the reply type and callback.
     */
    @Override
    public void companyBankAccounts(String companyId, String branchId, Callbacks.OnBanksLoadComplete callback) {
        Call<List<BankAccount>> call = service.companyBankAccounts(companyId, branchId);
        call.enqueue(new Callback<List<BankAccount>>() {
            @Override
            public void onResponse(Call<List<BankAccount>> call, Response<List<BankAccount>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<BankAccount> sourceData = gson.fromJson(json, new TypeToken<List<BankAccount>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<BankAccount>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Branch-only variant of companyBankAccounts; the request's branch id must be non-null.
     */
    @Override
    public void bankAccounts(RequestModel request, Callbacks.OnBanksLoadComplete callback) {
        Call<List<BankAccount>> call = service.bankAccounts(request.getBranchId().toString());
        call.enqueue(new Callback<List<BankAccount>>() {
            @Override
            public void onResponse(Call<List<BankAccount>> call, Response<List<BankAccount>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<BankAccount> sourceData = gson.fromJson(json, new TypeToken<List<BankAccount>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<BankAccount>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Sends the branch id and the Deposit body. The reply is a ReferenceVM.
     */
    @Override
    public void deposit(String branchId, Deposit request, Callbacks.OnDepositComplete callback) {
        Call<ReferenceVM> call = service.deposit(branchId, request);
        call.enqueue(new Callback<ReferenceVM>() {
            @Override
            public void onResponse(Call<ReferenceVM> call, Response<ReferenceVM> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    ReferenceVM sourceData = gson.fromJson(json, ReferenceVM.class);
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<ReferenceVM> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Lists DepositReference entries for a branch between start and end, with the dates forwarded
     * unchanged.
     */
    @Override
    public void getDeposits(String branchId, String start, String end, Callbacks.OnDepositsLoadComplete callback) {
        Call<List<DepositReference>> call = service.getDeposits(branchId, start, end);
        call.enqueue(new Callback<List<DepositReference>>() {
            @Override
            public void onResponse(Call<List<DepositReference>> call, Response<List<DepositReference>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<DepositReference> sourceData = gson.fromJson(json, new TypeToken<List<DepositReference>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<DepositReference>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts an AmountVM for the branch. Success carries no data, as with the other Call<Void>
     * methods.
     */
    @Override
    public void cashOut(String branchId, AmountVM request, Callbacks.OnRequestComplete callback) {
        Call<Void> call = service.cashOut(branchId, request);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * The method calls service.getExpenseCategories and returns an ExpenseCategory list for one
     * branch.
     */
    @Override
    public void expenseCategories(String branchId, Callbacks.OnExpenseCategoriesLoadComplete callback) {
        Call<List<ExpenseCategory>> call = service.getExpenseCategories(branchId);
        call.enqueue(new Callback<List<ExpenseCategory>>() {
            @Override
            public void onResponse(Call<List<ExpenseCategory>> call, Response<List<ExpenseCategory>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<ExpenseCategory> sourceData = gson.fromJson(json, new TypeToken<List<ExpenseCategory>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ExpenseCategory>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Goes through service.getExpenses with branch, start and end, and returns an Expense list.
     */
    @Override
    public void expenses(String branchId, String start, String end, Callbacks.OnExpensesLoadComplete callback) {
        Call<List<Expense>> call = service.getExpenses(branchId, start, end);
        call.enqueue(new Callback<List<Expense>>() {
            @Override
            public void onResponse(Call<List<Expense>> call, Response<List<Expense>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<Expense> sourceData = gson.fromJson(json, new TypeToken<List<Expense>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<Expense>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Uploads the file part together with each field as its own text/plain part. The branch id,
     * date, payment mode, account number and description must be non-null, because creating a
     * RequestBody from a null String throws before any request is made.
     */
    @Override
    public void recordExpense(RequestModel request, MultipartBody.Part file, Callbacks.OnRecordExpenseComplete callback) {

        RequestBody branchId = RequestBody.create(MediaType.parse("text/plain"), request.getBranchId());
        RequestBody expenseDate = RequestBody.create(MediaType.parse("text/plain"), request.getDate());
        // String.valueOf turns the amount into its Java text form before it is wrapped as a part.
        RequestBody amount = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(request.getAmount()));
        RequestBody paymentMode = RequestBody.create(MediaType.parse("text/plain"), request.getPaymentMode());
        RequestBody accountNumber = RequestBody.create(MediaType.parse("text/plain"), request.getAccountNumber());
        RequestBody description = RequestBody.create(MediaType.parse("text/plain"), request.getDescription());
        // The category is optional. A null category gives a null part, which Retrofit leaves out
        // of the multipart body, while any other value is sent as its toString text.
        RequestBody expenseCategoryId = request.getCategoryId() == null ? null : RequestBody.create(MediaType.parse("text/plain"), request.getCategoryId().toString());

        // The parts are passed in a different order from the one they were built in, with the date
        // last. Retrofit binds by position, so this order must follow the signature of
        // service.recordExpense, not the order above.
        Call<String> call = service.recordExpense(file, branchId, amount, paymentMode, accountNumber, description, expenseCategoryId, expenseDate);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    String sourceData = gson.fromJson(json, new TypeToken<String>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel through service.recordRequest and reports the plain-text reply.
     */
    @Override
    public void recordRequest(RequestModel request, Callbacks.OnRecordRequestComplete callback) {
        Call<String> call = service.recordRequest(request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    String sourceData = gson.fromJson(json, new TypeToken<String>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel through service.priceChange and reports the plain-text reply.
     */
    @Override
    public void priceChange(RequestModel request, Callbacks.OnPriceChangeComplete callback) {
        Call<String> call = service.priceChange(request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    String sourceData = gson.fromJson(json, new TypeToken<String>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Uploads a single multipart file with no other fields. It shares OnRecordRequestComplete with
     * recordRequest, so one listener can take both replies.
     */
    @Override
    public void requestImage(MultipartBody.Part file, Callbacks.OnRecordRequestComplete callback) {
        Call<String> call = service.requestImage(file);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    String sourceData = gson.fromJson(json, new TypeToken<String>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Takes no arguments and returns a list of plain strings. It uses the same
     * OnListStringComplete callback as getTerminals.
     */
    @Override
    public void mProperties(Callbacks.OnListStringComplete callback) {
        Call<List<String>> call = service.mProperties();
        call.enqueue(new Callback<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<String> sourceData = gson.fromJson(json, new TypeToken<List<String>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Keyed by request.getId(), which must be non-null, and returns MaintenanceRequest rows.
     */
    @Override
    public void mRequests(RequestModel request, Callbacks.OnMaintenanceRequestsLoadComplete callback) {
        Call<List<MaintenanceRequest>> call = service.mRequests(request.getId().toString());
        call.enqueue(new Callback<List<MaintenanceRequest>>() {
            @Override
            public void onResponse(Call<List<MaintenanceRequest>> call, Response<List<MaintenanceRequest>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<MaintenanceRequest> sourceData = gson.fromJson(json, new TypeToken<List<MaintenanceRequest>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<MaintenanceRequest>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel through service.resolveRequest and reports the plain-text reply.
     */
    @Override
    public void resolveRequest(RequestModel request, Callbacks.OnResolveRequestComplete callback) {
        Call<String> call = service.resolveRequest(request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    String sourceData = gson.fromJson(json, new TypeToken<String>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts an AddBankAccountVM and reports the plain-text reply. Its request type differs from
     * the BankAccount used by the listing methods.
     */
    @Override
    public void addBank(AddBankAccountVM request, Callbacks.OnAddBankComplete callback) {
        Call<String> call = service.addBank(request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    String sourceData = gson.fromJson(json, new TypeToken<String>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Takes no arguments and lists BankModel entries.
     */
    @Override
    public void banks(Callbacks.OnBanksComplete callback) {
        Call<List<BankModel>> call = service.banks();
        call.enqueue(new Callback<List<BankModel>>() {
            @Override
            public void onResponse(Call<List<BankModel>> call, Response<List<BankModel>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<BankModel> sourceData = gson.fromJson(json, new TypeToken<List<BankModel>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<BankModel>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Unlike the other String replies, this one is not sent through Gson. The raw text is passed
     * on with quote characters removed.
     */
    @Override
    public void getCode(Callbacks.OnStringRequestComplete callback) {
        Call<String> call = service.getCode();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String passedDataToNextStep;
                    // A 2xx reply without a body reports an empty string instead of null, so the
                    // callback always gets a non-null String on success.
                    if (response.body() != null) {
                        // Calling toString on a String returns the same text, so this only copies
                        // the reference.
                        passedDataToNextStep = response.body().toString();
                        // Strip the quotes around the returned code
                        String finalCode = passedDataToNextStep.replaceAll("\"", "");
                        callback.onSuccess(finalCode);
                    }else {
                        callback.onSuccess("");
                    }
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Takes the driver id as an int and returns that driver's ProductOrder list.
     */
    @Override
    public void getDriverOrders(int driverId, Callbacks.OnProductOrdersLoadComplete callback) {
        Call<List<ProductOrder>> call = service.getDriverOrders(driverId);
        call.enqueue(new Callback<List<ProductOrder>>() {
            @Override
            public void onResponse(Call<List<ProductOrder>> call, Response<List<ProductOrder>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<ProductOrder> sourceData = gson.fromJson(json, new TypeToken<List<ProductOrder>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ProductOrder>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Sends the whole ProductOrder, and the reply is one ProductOrder object with its JSON.
     */
    @Override
    public void updateOrderStatus(ProductOrder order, Callbacks.OnProductOrderUpdateComplete callback) {
        Call<ProductOrder> call = service.updateOrderStatus(order);
        call.enqueue(new Callback<ProductOrder>() {
            @Override
            public void onResponse(Call<ProductOrder> call, Response<ProductOrder> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    ProductOrder sourceData = gson.fromJson(json, ProductOrder.class);
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<ProductOrder> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the DriverLocationModel. Success carries no data, and only the status decides the
     * outcome.
     */
    @Override
    public void updateDriverLocation(DriverLocationModel request, Callbacks.OnRequestComplete callback) {
        Call<Void> call = service.updateDriverLocation(request);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Looks up one InvoiceStatus by branch id and order number.
     */
    @Override
    public void getInvoiceStatus(String branchId, String orderNumber, Callbacks.OnInvoiceStatusComplete callback) {
        Call<InvoiceStatus> call = service.getInvoiceStatus(branchId, orderNumber);
        call.enqueue(new Callback<InvoiceStatus>() {
            @Override
            public void onResponse(Call<InvoiceStatus> call, Response<InvoiceStatus> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    InvoiceStatus sourceData = gson.fromJson(json, InvoiceStatus.class);
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<InvoiceStatus> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * The reply is a bare number, handed on as its text.
     */
    @Override
    public void getPosSales(String branchId, String start, String end, Callbacks.OnStringRequestComplete callback) {
        // Call<Double> works with the scalars converter that createService registers first, so the
        // body is read as a bare number, not a JSON object.
        Call<Double> call = service.getPosSales(branchId, start, end);
        call.enqueue(new Callback<Double>() {
            @Override
            public void onResponse(Call<Double> call, Response<Double> response) {
                if (response.isSuccessful()) {
                    // Double.toString gives text such as 2500.0 for 2500 and 2500.5 for 2500.5. At
                    // 10,000,000 and above it switches to scientific form, so 12000000 becomes
                    // 1.2E7. Callers parsing this text must accept that form.
                    callback.onSuccess(response.body().toString());
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<Double> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts an EODSummaryDTO, and the callback receives only a String.
     */
    @Override
    public void branchEODSummary(EODSummaryDTO request, Callbacks.OnStringRequestComplete callback) {
        Call<String> call = service.branchEODSummary(request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    // The reply text is serialised as a JSON string, so the callback gets it with
                    // surrounding quotes and escapes. A body done arrives as "done" with quotes,
                    // and a null body arrives as the text null.
                    String json = gson.toJson(response.body());
                    callback.onSuccess(json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Lists terminal identifiers for a branch as plain strings, using the same callback type as
     * mProperties.
     */
    @Override
    public void getTerminals(String branchId, Callbacks.OnListStringComplete callback) {
        Call<List<String>> call = service.getTerminals(branchId);
        call.enqueue(new Callback<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<String> sourceData = gson.fromJson(json, new TypeToken<List<String>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Fetches the single BranchSettings object for a branch.
     */
    @Override
    public void getBranchSettings(String branchId, Callbacks.OnBranchSettingsComplete callback) {
        Call<BranchSettings> call = service.getBranchSettings(branchId);
        call.enqueue(new Callback<BranchSettings>() {
            @Override
            public void onResponse(Call<BranchSettings> call, Response<BranchSettings> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    BranchSettings sourceData = gson.fromJson(json, BranchSettings.class);
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<BranchSettings> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Lists RejectionData entries for a branch.
     */
    @Override
    public void getRejectionData(String branchId, Callbacks.OnRejectionDataComplete callback) {
        Call<List<RejectionData>> call = service.getRejectionData(branchId);
        call.enqueue(new Callback<List<RejectionData>>() {
            @Override
            public void onResponse(Call<List<RejectionData>> call, Response<List<RejectionData>> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    List<RejectionData> sourceData = gson.fromJson(json, new TypeToken<List<RejectionData>>() {
                    }.getType());
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<RejectionData>> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Sends the rejected id and the edited RejectionData. The reply reaches the callback as quoted
     * JSON text, in the same way as branchEODSummary.
     */
    @Override
    public void updateRejectedData(String rejectedId, RejectionData request, Callbacks.OnStringRequestComplete callback) {
        Call<String> call = service.updateRejectedData(rejectedId, request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    callback.onSuccess(json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Sends the username and the channel, and the reply is an OTPResponse object with its JSON.
     */
    @Override
    public void forgotPassword(String username, String channel, Callbacks.OnOTPComplete callback) {
        Call<OTPResponse> call = service.forgotPassword(username, channel);
        call.enqueue(new Callback<OTPResponse>() {
            @Override
            public void onResponse(Call<OTPResponse> call, Response<OTPResponse> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body());
                    OTPResponse sourceData = gson.fromJson(json, OTPResponse.class);
                    callback.onSuccess(sourceData, json);
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<OTPResponse> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the ResetPasswordRequest. Success carries no data, and failures follow the same error
     * path as the other methods.
     */
    @Override
    public void resetPassword(ResetPasswordRequest request, Callbacks.OnRequestComplete callback) {
        Call<Void> call = service.resetPassword(request);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    try {
                        String errorResponse = response.errorBody().string();
                        Error error = parseErrorJson(errorResponse);
                        callback.onError(error.getMessage(), errorResponse);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Retrofit uses the first converter factory that accepts a type, so the order below matters.
     * ScalarsConverterFactory must stay ahead of GsonConverterFactory. Otherwise String bodies,
     * both sent and received, would be handled as JSON instead of plain text, and every
     * Call<String> in this class would change shape. NullOnEmptyConverterFactory comes before Gson,
     * so that an empty reply body reads as null instead of failing as JSON.
     */
    private void createService(){
        // The OkHttp client comes from the NetworkInterceptor singleton on every call to
        // createService, so each new instance of this class gets the client it returns at that
        // moment.
        NetworkInterceptor networkInterceptor = NetworkInterceptor.getInstance();
        OkHttpClient client = networkInterceptor.Intercept();
        // Always true when the constructor calls this, because the field starts null in each new
        // instance, so a new Retrofit is built every time.
        if (retrofit == null){
            // The base URL is read from the epump.api.url system property, with a built-in default
            // when the property is not set.
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("epump.api.url", "https://api.fuelstation.example"))
                    .client(client)
                    // Replies are handled on the main thread, as Retrofit does by default on Android.
                    .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(new NullOnEmptyConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        // The service is created again even when retrofit already exists, so calling createService
        // always replaces the service reference.
        service = retrofit.create(APIService.class);
    }

    private void unAuthorizedAccess() {
    }

}
