/*
 * Implements AuthApi, SearchApi and PhotoApi with fixed answers. Every method returns a result
 * straight away, whatever its arguments, and never calls the continuation it is given. Account
 * operations (login, logout, password reset, PIN and token calls, current user) answer
 * UiState.emptyAuth(). Customer, vehicle, VIN, make and model calls answer UiState.emptyOk().
 * attachPhoto, bayToday, history, scan and upload answer an ErrResult carrying ErrorCodes.GENERIC.
 * The class keeps no state, so its three shared instances behave the same.
 */
package app.garage;

import calls.CallContinuation;
import checks.PhoneCheckTask;
import continuations.ContinuationFrame;
import continuations.SuspendContinuation;
import customers.UpdateCustomerTask;
import launcher.CoroutineTask;
import app.ui.SuspendTask;
import app.vehicle.SaveVehicleCoroutine;
import app.vehicle.VehicleLookupJob;

public final class EmptyApiImpl implements AuthApi, SearchApi, PhotoApi {
    /**
     * One instance per interface role; any of them can serve all three interfaces, since they are
     * identical.
     */
    public static final EmptyApiImpl AUTH = new EmptyApiImpl();
    public static final EmptyApiImpl SEARCH = new EmptyApiImpl();
    public static final EmptyApiImpl PHOTO = new EmptyApiImpl();

    @Override
    public Object fetchVehicle(long j, SuspendContinuation suspendContinuation) {
        // Lookups by id answer the general empty success whatever id is passed.
        return UiState.emptyOk();
    }

    @Override
    public Object attachPhoto(long j, String str, CallContinuation callContinuation) {
        // Returns a failure rather than an empty success, unlike the customer and vehicle calls.
        return new ErrResult(ErrorCodes.GENERIC);
    }

    @Override
    public Object listCustomers(String str, int i, ContinuationFrame continuation) {
        return UiState.emptyOk();
    }

    @Override
    public Object bayToday(CallContinuation callContinuation) {
        return new ErrResult(ErrorCodes.GENERIC);
    }

    @Override
    public Object createCustomer(String str, String str2, String str3, String str4, Boolean bool, PhoneCheckTask phoneCheckTask) {
        return UiState.emptyOk();
    }

    @Override
    public Object resetPassword(String str, String str2, String str3, CoroutineTask coroutineTask) {
        // Account calls use the auth-specific empty state, not emptyOk.
        return UiState.emptyAuth();
    }

    @Override
    public Object setPin(String str, ContinuationFrame continuation) {
        return UiState.emptyAuth();
    }

    @Override
    public Object fetchCurrentUser(CallContinuation callContinuation) {
        return UiState.emptyAuth();
    }

    @Override
    public Object searchMakes(String str, SuspendContinuation suspendContinuation) {
        return UiState.emptyOk();
    }

    /**
     * Updating and creating a vehicle both answer the same empty success, whatever field values
     * are given.
     */
    @Override
    public Object updateVehicle(long j, String str, String str2, String str3, String str4, String str5, Integer num, String str6, Integer num2, String str7, String str8, SuspendContinuation suspendContinuation) {
        return UiState.emptyOk();
    }

    @Override
    public Object history(long j, int i, int i2, CallContinuation callContinuation) {
        // History answers the generic error for any page arguments, like scan and upload.
        return new ErrResult(ErrorCodes.GENERIC);
    }

    @Override
    public Object createVehicle(long j, String str, String str2, String str3, String str4, String str5, Integer num, String str6, Integer num2, String str7, String str8, SaveVehicleCoroutine saveVehicleCoroutine) {
        return UiState.emptyOk();
    }

    @Override
    public Object lookupVin(String str, VehicleLookupJob vehicleLookupJob) {
        return UiState.emptyOk();
    }

    @Override
    public Object fetchCustomer(long j, ContinuationFrame continuation) {
        return UiState.emptyOk();
    }

    @Override
    public Object login(String str, String str2, String str3, String str4, boolean z, CallContinuation callContinuation) {
        return UiState.emptyAuth();
    }

    @Override
    public Object logout(SuspendTask suspendTask) {
        return UiState.emptyAuth();
    }

    @Override
    public Object listModels(String str, Integer num, SuspendContinuation suspendContinuation) {
        return UiState.emptyOk();
    }

    @Override
    public Object updateCustomer(long j, String str, String str2, String str3, UpdateCustomerTask updateCustomerTask) {
        return UiState.emptyOk();
    }

    @Override
    public Object deletePin(ContinuationFrame continuation) {
        return UiState.emptyAuth();
    }

    @Override
    public Object refreshToken(ContinuationFrame continuation) {
        return UiState.emptyAuth();
    }

    @Override
    public Object scan(long j, CallContinuation callContinuation) {
        return new ErrResult(ErrorCodes.GENERIC);
    }

    @Override
    public Object unlockWithPin(String str, String str2, ContinuationFrame continuation) {
        return UiState.emptyAuth();
    }

    @Override
    public Object upload(long j, String str, String str2, CallContinuation callContinuation) {
        return new ErrResult(ErrorCodes.GENERIC);
    }
}
