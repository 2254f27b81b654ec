/*
 * Registers three routes and keeps their data in the server's lists. register refuses, with a 400,
 * an email already in users. forgetPassword issues a four-digit code from SecureRandom under a
 * random reference. resetPassword needs reference, code and email (email case-insensitively) to
 * match before it drops the OTP and stores the password.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Stand-in for the backend's account endpoints that need no sign-in: register, and the forgotten
 * password round (an OTP and its reference, then the reset). No SMS goes out: each OTP issued is
 * printed to standard output and kept in the state's list "otps" ({email, otp,
 * transaction_Reference}) until it is used.
 */
public class Accounts {
    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();

    public Accounts(StandInServer server) {
        this.server = server;
        server.load("accounts.json");
        server.open("POST /account/register", this::register);
        server.open("POST /account/ForgetPassword/{userName}", this::forgetPassword);
        server.open("POST /account/OTPResetPassword", this::resetPassword);
    }

    /** A new owner with a company of their own, so that they sign in to the company view. */
    private Object register(StandInServer.Call call) {
        JsonObject request = server.gson().fromJson(call.body, JsonObject.class);
        String email = request.get("email").getAsString();
        if (server.where("users", "email", email).size() > 0)
            throw new StandInServer.Fail(400, "An account with " + email + " already exists");
        JsonObject company = new JsonObject();
        company.addProperty("id", UUID.randomUUID().toString());
        company.addProperty("name", request.get("firstName").getAsString() + " " + request.get("lastName").getAsString());
        company.addProperty("timeZone", 1.0);
        company.addProperty("currency", "NGN");
        company.addProperty("currencyCode", "NGN");
        server.list("companies").add(company);
        JsonObject user = request.deepCopy();
        user.addProperty("role", "Company");
        user.add("companyId", company.get("id"));
        server.list("users").add(user);
        return "Registration successful";
    }

    private Object forgetPassword(StandInServer.Call call) {
        JsonObject user = server.find("users", "email", call.path.get("userName"));
        JsonObject otp = new JsonObject();
        otp.add("email", user.get("email"));
        otp.addProperty("otp", String.format("%04d", random.nextInt(10000)));
        otp.addProperty("transaction_Reference", UUID.randomUUID().toString());
        server.list("otps").add(otp);
        System.out.println("Stand-in OTP for " + user.get("email").getAsString() + ": " + otp.get("otp").getAsString());

        JsonObject reply = new JsonObject();
        reply.addProperty("medium", "SMS");
        reply.add("transaction_Reference", otp.get("transaction_Reference"));
        reply.addProperty("expiry_Date", "");
        reply.add("mobile", user.get("phone"));
        return reply;
    }

    private Object resetPassword(StandInServer.Call call) {
        JsonObject request = server.gson().fromJson(call.body, JsonObject.class);
        JsonArray issued = server.where("otps", "transaction_Reference", request.get("transaction_Reference").getAsString());
        JsonObject otp = issued.size() > 0 ? issued.get(0).getAsJsonObject() : null;
        if (otp == null || !otp.get("otp").getAsString().equals(request.get("otp").getAsString())
                || !otp.get("email").getAsString().equalsIgnoreCase(request.get("email").getAsString()))
            throw new StandInServer.Fail(400, "Invalid OTP");
        if (!request.get("password").getAsString().equals(request.get("confirmPassword").getAsString()))
            throw new StandInServer.Fail(400, "Passwords do not match");
        server.list("otps").remove(otp);
        server.find("users", "email", otp.get("email").getAsString()).addProperty("password", request.get("password").getAsString());
        return "";
    }
}
