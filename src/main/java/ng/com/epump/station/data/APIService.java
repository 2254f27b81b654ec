/*
 * Declares the station backend's REST endpoints as a Retrofit interface, so Retrofit generates the
 * implementation. Each method returns a Call that sends nothing until it is executed or enqueued,
 * and the Call's type argument is what the response body is converted into. Every path starts with
 * a slash, so Retrofit resolves it against the host root of the base URL rather than appending it
 * to any path the base URL carries. Path arguments fill the braces, query arguments are appended
 * to the URL, and body arguments are serialized by the converter the Retrofit instance was built
 * with.
 */
package ng.com.epump.station.data;

import java.util.List;

import ng.com.epump.station.model.AddBankAccountVM;
import ng.com.epump.station.model.AmountVM;
import ng.com.epump.station.model.BankAccount;
import ng.com.epump.station.model.BankModel;
import ng.com.epump.station.model.Branch;
import ng.com.epump.station.model.BranchSettings;
import ng.com.epump.station.model.BranchWallet;
import ng.com.epump.station.model.Company;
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

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface for using the REST Api calls provided by Retrofit
 */
public interface APIService {

    /**
     * Only this method adds an explicit Accept header; every other call sends just the headers the
     * client adds by default.
     */
    @Headers("Accept: application/json")
    @POST("/account/login")
    Call<TokenResponse> login(@Body LoginRequest request);

    @GET("/company/MyCompanies")
    Call<List<Company>> getCompany();

    @GET("/company/MyBranches")
    Call<List<Branch>> getBranch();

    /**
     * Retrofit throws when building the request if a path value is null, so a null branchId fails
     * before anything is sent; the same holds for every brace placeholder below.
     */
    @GET("/branch/Pumps/{branchId}")
    Call<List<Pump>> pumps(@Path("branchId") String branchId);

    /**
     * The Java parameter is named branchId but fills the {id} segment; mRequests and pumpDetail
     * bind the same way.
     */
    @GET("/Products/{id}")
    Call<List<ProductPrice>> prodPrices(@Path("id") String branchId);

    @POST("/Products/ChangePrice")
    Call<String> priceChange(@Body RequestModel request);

    /**
     * The date goes out as a query string exactly as given, and no format is enforced here, so
     * callers must send what the server parses.
     */
    @GET("/branch/Pumps/ManualTransaction/{branchId}")
    Call<List<ManualPumpTrans>> pumpsManualTrans(@Path("branchId") String branchId, @Query("date") String date);

    @POST("/Branch/Pumps/RecordTransaction")
    Call<String> recordTrans(@Body RequestModel pumpTransaction);

    /**
     * Query names are sent verbatim, so the start date goes out as strtDate and the end as
     * endDate, and esales becomes the text true or false. A null query argument is left out of the
     * URL rather than sent empty.
     */
    @GET("/branch/PumpTransactions")
    Call<List<PumpTransaction>> pumpTrans(@Query("pumpId") String pumpId, @Query("strtDate") String date, @Query("endDate") String enddate, @Query("branchId") String branchId, @Query("esales") boolean esales);

    /**
     * Shares its URL with getPumpSales; the two differ only in that this one also sends endDate.
     */
    @GET("/branch/DaySale/{branchId}")
    Call<List<ProductSale>> sales(@Path("branchId") String branchId, @Query("startDate") String startDate, @Query("endDate") String endDate);

    /**
     * Void means the response body is discarded, so only the HTTP status tells success from
     * failure; the other Void calls below work the same way.
     */
    @POST("/OrderFulfilment/UpdateDriverLocation")
    Call<Void> updateDriverLocation(@Body DriverLocationModel locationModel);

    @GET("/branch/StaffShifts/{branchId}")
    Call<List<Shift>> shift(@Path("branchId") String branchId);

    @POST("/branch/CreateStaffShift")
    Call<String> createShift(@Body RequestModel shift);

    /**
     * A POST with no body: the shift is identified solely by the path segment.
     */
    @POST("/branch/startShift/{shiftId}")
    Call<String> startShift(@Path("shiftId") String shiftId);

    @POST("/branch/AssignShift")
    Call<String> assignShift(@Body RequestModel model);

    @GET("/branch/ShiftAssignments/{shiftId}")
    Call<List<ShiftAssignment>> shiftAssignments(@Path("shiftId") String shiftId);

    @GET("/Staff/BranchStaff/{branchId}")
    Call<List<Staff>> staff(@Path("branchId") String branchId);

    /**
     * Each named part carries its own RequestBody and therefore its own media type. The file part
     * has no name in its annotation because a MultipartBody.Part already holds its form-data name
     * and filename.
     */
    @Multipart
    @POST("/branch/RecordExpense")
    Call<String> recordExpense(
            @Part MultipartBody.Part file,
            @Part("branchId") RequestBody branchId,
            @Part("amount") RequestBody amount,
            @Part("paymentMode") RequestBody paymentMode,
            @Part("accountNumber") RequestBody accountNumber,
            @Part("description") RequestBody desc,
            @Part("categoryId") RequestBody category,
            @Part("date") RequestBody date
    );

    @POST("/branch/CloseShift")
    Call<String> closeShift(@Body RequestModel staffShift);

    @POST("/branch/MakeShiftDeposit")
    Call<String> shiftDeposit(@Body RequestModel staffShift);

    @GET("/branch/BankTransaction/{branchId}")
    Call<List<AmountVM>> getBankTrans(@Path("branchId") String branchId, @Query("startDate") String startTime,
                                      @Query("endDate") String endTime);

    /**
     * Sends only the file part, with its name and filename taken from the MultipartBody.Part
     * itself.
     */
    @Multipart
    @POST("/branch/RequestImage")
    Call<String> requestImage(@Part MultipartBody.Part file);

    @POST("/branch/RecordRequest")
    Call<String> recordRequest(@Body RequestModel request);

    @GET("/branch/MaintenanceRequests/{id}")
    Call<List<MaintenanceRequest>> mRequests(@Path("id") String branchId);

    @PUT("/branch/ResolveRequest")
    Call<String> resolveRequest(@Body RequestModel request);

    @GET("/branch/MProperties")
    Call<List<String>> mProperties();

    /**
     * This GET path and deposit's POST path differ in the final letter of DepositReferenceS, so
     * the two must not be swapped.
     */
    @GET("/branch/DepositReferenceS/{branchId}")
    Call<List<DepositReference>> getDeposits(@Path("branchId") String branchId, @Query("startDate") String startTime,
                                             @Query("endDate") String endTime);

    /**
     * Combines a path id with a JSON body and returns a ReferenceVM rather than a plain string.
     */
    @POST("/branch/DepositReference/{branchId}")
    Call<ReferenceVM> deposit(@Path("branchId") String branchId,
                              @Body Deposit req_model
    );

    @GET("/pos/GetTerminals/{branchId}")
    Call<List<String>> getTerminals(@Path("branchId") String branchId);

    /**
     * The body is converted straight to a Double, so a reply that is not a number fails conversion
     * and reaches the callback as a failure.
     */
    @GET("/pos/TransactionSummary/{branchId}")
    Call<Double> getPosSales(@Path("branchId") String branchId, @Query("startDate") String startDate,
                             @Query("endDate") String endDate);

    @GET("/branch/BankAccounts/{branchId}")
    Call<List<BankAccount>> bankAccounts(@Path("branchId") String branchId);

    /**
     * Same URL as sales, but only startDate is sent.
     */
    @GET("/branch/DaySale/{branchId}")
    Call<List<ProductSale>> getPumpSales(@Path("branchId") String branchId, @Query("startDate") String startDate);

    @GET("/branch/Tanks/{branchId}")
    Call<List<Tank>> tanks(@Path("branchId") String branchId);

    @GET("/branch/TankSales/{branchId}")
    Call<List<TankSale>> getTankSales(@Path("branchId") String branchId, @Query("startDate") String startDate);

    @GET("/branch/POSandVoucherSales/{branchId}")
    Call<List<PosVoucherSale>> getPosVoucherSales(@Path("branchId") String branchId, @Query("startDate") String startDate);

    @GET("/branch/TankDippings/{branchId}")
    Call<List<Dipping>> dipping(@Path("branchId") String branchId, @Query("tankId") String tankId,
                                @Query("startDate") String startDate, @Query("endDate") String endDate);

    @POST("/tank/TankDip")
    Call<String> tankDip(@Body RequestModel request);

    @POST("/tank/StartFill")
    Call<TankFillVM> startFill(@Body TankDipRequest request);

    @POST("/tank/EndFill")
    Call<TankFillVM> endFill(@Body TankDipRequest request);

    /**
     * The reply text is read as a plain string; the caller ignores it.
     */
    @POST("/Branch/Summary")
    Call<String> branchEODSummary(@Body EODSummaryDTO summary);

    @GET("/branch/States")
    Call<List<State>> states();

    @POST("/account/register")
    Call<String> register(@Body RegisterRequest request);

    @GET("/branch/Banks")
    Call<List<BankModel>> banks();

    @POST("/branch/AddBankAccount")
    Call<String> addBank(@Body AddBankAccountVM model);

    /**
     * Paths with an /api prefix, like this one, are still host-rooted, so the prefix is part of
     * the path and not of the base URL.
     */
    @POST("/api/branch/FillTank")
    Call<String> fillTank(@Body RequestModel model);

    /**
     * userName is placed in the path, where Retrofit percent-encodes it, and app is sent as a
     * query value.
     */
    @POST("/account/ForgetPassword/{userName}")
    Call<OTPResponse> forgotPassword(@Path("userName") String userName, @Query("app") String app);

    @GET("/branch/RejectedTransactions/{branchId}")
    Call<List<RejectionData>> getRejectionData(@Path("branchId") String branchId);

    @POST("/Branch/UpdateRejectedData/{branchId}")
    Call<String> updateRejectedData(@Path("branchId") String branchId, @Body RejectionData data);

    /**
     * driverId is an int, so it is written into the path in decimal and can never be null, unlike
     * the String ids elsewhere.
     */
    @GET("/delivery/DriverOrders/{driverId}")
    Call<List<ProductOrder>> getDriverOrders(@Path("driverId") int driverId);

    @GET("/company/BankAccounts/{companyId}")
    Call<List<BankAccount>> companyBankAccounts(@Path("companyId") String companyId, @Query("branchId") String branchId);

    /**
     * Both dates travel as path segments and are percent-encoded, so a date containing a slash
     * becomes %2F instead of adding a segment.
     */
    @GET("/Company/CompanyBranchSales/{companyId}/{startDate}/{endDate}")
    Call<List<ProductSale>> companySales(@Path("companyId") String companyId, @Path("startDate") String startDate,
                                         @Path("endDate") String endDate);

    @POST("/account/OTPResetPassword")
    Call<Void> resetPassword(@Body ResetPasswordRequest resetRequest);

    @POST("/branch/AddBranchAccount")
    Call<Void> addBranchWallet(@Body BranchWallet wallet);

    /**
     * The company wallet methods reuse this BranchWallet type for both their body and their reply.
     */
    @GET("/branch/BranchWallet/{branchId}")
    Call<BranchWallet> getBranchWallet(@Path("branchId") String branchId);

    @POST("/company/AddAccount")
    Call<Void> addCompanyWallet(@Body BranchWallet wallet);

    @GET("/company/Wallet/{companyId}")
    Call<BranchWallet> getCompanyWallet(@Path("companyId") String companyId);

    @GET("/branch/ExpenseCategories/{branchId}")
    Call<List<ExpenseCategory>> getExpenseCategories(@Path("branchId") String branchId);

    @GET("/branch/Expenses/{branchId}")
    Call<List<Expense>> getExpenses(@Path("branchId") String branchId,
                                    @Query("startDate") String startTime, @Query("endDate") String endTime);

    /**
     * Takes no arguments and returns the whole reply as a single String.
     */
    @GET("/Branch/GetDailyCode")
    Call<String> getCode();

    @GET("/company/Branches/{companyId}")
    Call<List<Branch>> branches(@Path("companyId") String companyId);

    @POST("/sale/DeviceSales")
    Call<String> deviceSales(@Body RequestModel request);

    @GET("/branch/TanksFilled/{branchId}")
    Call<List<TankFilled>> getFilledTanks(@Path("branchId") String branchId, @Query("date") String date);

    /**
     * Queries like this one are POSTs carrying a RequestModel filter rather than GETs with query
     * strings, so their parameters live in the body.
     */
    @POST("/api/branch/TankTransactions")
    Call<List<TankTransaction>> tankTrans(@Body RequestModel request);


    @POST("/api/branch/TankDischarge")
    Call<List<TankTransaction>> tankDischarge(@Body RequestModel request);

    @POST("/api/sales/Update")
    Call<String> updateSales(@Body RequestModel request);

    @POST("/api/reports/AccountSummary")
    Call<EndOfDayReport> accountSummary(@Body RequestModel request);

    /**
     * The reply is converted into a new ProductOrder; the object that was sent is not updated in
     * place, so callers must use the response body.
     */
    @PUT("/order/Product")
    Call<ProductOrder> updateOrderStatus(@Body ProductOrder productOrder);

    @POST("/staff/CreateStaff/{branchId}")
    Call<String> CreateStaff(@Path("branchId") String branchId, @Body RequestModel re);

    @POST("/api/sales/ProductSalesDaily")
    Call<List<ProductSalesDaily>> dailySales (@Body RequestModel requestModel);

    @POST("/api/sales/ProductSalesMonthly")
    Call<List<ProductSalesMonthly>> monthlySales (@Body RequestModel requestModel);

    /**
     * Two rtt overloads share one path. This GET takes a branch and date as query strings and
     * returns PumpRTT rows, while the POST takes a RequestModel body and returns PumpTransaction
     * rows; Java picks between them by argument type.
     */
    @GET("/branch/Pumps/rtt")
    Call<List<PumpRTT>> rtt(@Query("branchId") String branchId, @Query("date") String date);

    @POST("/branch/Pumps/rtt")
    Call<List<PumpTransaction>> rtt(@Body RequestModel request);

    @GET("/Branch/LoadSettings/{branchId}")
    Call<BranchSettings> getBranchSettings(@Path("branchId") String branchId);

    @POST("/api/sales/EOD")
    Call<List<EOD_Transaction>> lastTransactions(@Body RequestModel req);

    @GET("/branch/Pumps/Detail/{id}")
    Call<Pump> pumpDetail(@Path("id") String branchId);

    /**
     * Posts the AmountVM body to the branch's Settlement path and gets no body back.
     */
    @POST("/branch/Settlement/{branchId}")
    Call<Void> cashOut(@Path("branchId") String branchId, @Body AmountVM amount);

    @GET("/invoices/status")
    Call<InvoiceStatus> getInvoiceStatus(@Query("companyId") String companyId, @Query("branchId") String branchId);

    @POST("/api/sales/QuickFuel")
    Call<QuickFuelResponse> quickFuel(@Body QuickFuelRequest request);

    @POST("/api/sales/ReverseQuickFuel")
    Call<ReverseQuickFuelResponse> reverseQuickFuel(@Body ReverseQuickFuelRequest request);

    /**
     * token is an int query value, so it is always sent, while a null branchId or voucher is
     * simply left out of the URL.
     */
    @GET("/sale/VerifyVoucher")
    Call<ResponseModel> verifyVoucher(@Query("branchId") String branchId, @Query("voucher") String voucher, @Query("token") int token);

    @POST("/sale/CloseVoucherShift")
    Call<VoucherShiftCloseResponse> closeVoucherShift(@Body RequestModel request);

    /**
     * Fetches a list through a POST with a RequestModel body, like the other body-filtered
     * queries.
     */
    @POST("/sale/VoucherShifts")
    Call<List<VoucherShift>> voucherShifts(@Body RequestModel request);
}
