package app.garage;

import checks.PhoneCheckTask;
import continuations.ContinuationFrame;
import continuations.SuspendContinuation;
import customers.UpdateCustomerTask;
import app.vehicle.SaveVehicleCoroutine;
import app.vehicle.VehicleLookupJob;

/**
 * Customer and vehicle calls; each takes the caller's continuation last and returns Object.
 * ApiFactory serves HttpGarageApi, and EmptyApiImpl answers all of them with emptyOk.
 */
public interface SearchApi {
    Object fetchCustomer(long j, ContinuationFrame continuation);

    Object listCustomers(String str, int i, ContinuationFrame continuation);

    Object createCustomer(String str, String str2, String str3, String str4, Boolean bool, PhoneCheckTask phoneCheckTask);

    Object updateCustomer(long j, String str, String str2, String str3, UpdateCustomerTask updateCustomerTask);

    Object fetchVehicle(long j, SuspendContinuation suspendContinuation);

    Object searchMakes(String str, SuspendContinuation suspendContinuation);

    Object listModels(String str, Integer num, SuspendContinuation suspendContinuation);

    Object lookupVin(String str, VehicleLookupJob vehicleLookupJob);

    /**
     * createVehicle and updateVehicle take the same ten fields after the id, in the same order,
     * and differ only in continuation type.
     */
    Object createVehicle(long j, String str, String str2, String str3, String str4, String str5, Integer num, String str6, Integer num2, String str7, String str8, SaveVehicleCoroutine saveVehicleCoroutine);

    Object updateVehicle(long j, String str, String str2, String str3, String str4, String str5, Integer num, String str6, Integer num2, String str7, String str8, SuspendContinuation suspendContinuation);
}
