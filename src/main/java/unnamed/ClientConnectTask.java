/*
 * Checks availability before connecting a manager's clients, then either posts a failure or starts
 * each client's availability check. Clients are split by whether they need Play services. The
 * result code from AvailabilityChecker decides the path, with 0 counted as success. Outcomes are
 * handed to zaaw.zak(manager).g as FailureNotifier or ConnectionSuspendedTask objects.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.zaal;
import com.google.android.gms.common.api.internal.zaaw;
import com.google.android.gms.common.internal.BaseGmsClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.GuardedBy;

public final class ClientConnectTask extends ConnectionTask {

    public final Map<Api.Client, zaal> clients;
    public final zaaw apiManager;

    public ClientConnectTask(zaaw apiManager, Map clients) {
        super(apiManager, null);
        this.apiManager = apiManager;
        this.clients = clients;
    }

    @Override
    @GuardedBy("mLock")
    public final void connectClients() {
        AvailabilityChecker googleApiAvailabilityLight = new AvailabilityChecker(zaaw.zaf(apiManager));
        List<Api.Client> gmsClients = new ArrayList<>();
        List<Api.Client> regularClients = new ArrayList<>();

        for (Api.Client client : clients.keySet()) {
            // A client lands in regularClients when it does not require Play services or when
            // zaal.zaa returns true for its entry; only the rest go to gmsClients.
            if (!client.requiresGooglePlayServices() || zaal.zaa(clients.get(client))) {
                regularClients.add(client);
            } else {
                gmsClients.add(client);
            }
        }

        // Stays -1 when no client is checked, e.g. an empty clients map, which then takes the
        // failure branch.
        int connectionResult = -1;
        // When any gms client exists, regular clients are not checked here. Example: gms codes [0,
        // 3] stop at 3 and fail with 3; regular codes [2, 0] stop at 0 and succeed.
        if (gmsClients.isEmpty()) {
            // one available client is enough
            for (Api.Client client : regularClients) {
                connectionResult = googleApiAvailabilityLight.getClientAvailability(zaaw.zac(apiManager), client);
                if(connectionResult == 0) {
                    break;
                }
            }
        } else {
            // every client requiring Play services has to be available
            for (Api.Client client : gmsClients) {
                connectionResult = googleApiAvailabilityLight.getClientAvailability(zaaw.zac(apiManager), client);
                if (connectionResult != 0) {
                    break;
                }
            }
        }

        if (connectionResult != 0) {
            ConnectionResult failedResult = new ConnectionResult(connectionResult, null);
            zaaw manager = apiManager;
            zaaw.zak(manager).g(new FailureNotifier(this, manager, failedResult));
        } else {
            zaaw manager = apiManager;
            if (zaaw.zav(manager) && zaaw.zan(manager) != null) {
                zaaw.zan(manager).b();
            }

            for (Api.Client client : clients.keySet()) {
                BaseGmsClient.c callback = clients.get(client);
                if(!client.requiresGooglePlayServices()) {
                    client.checkAvailability(callback);
                } else if(googleApiAvailabilityLight.getClientAvailability(zaaw.zac(apiManager), client) != 0) {
                    // Clients that require Play services are checked again here, so one can still
                    // be suspended after the group check passed.
                    zaaw managerForSuspending = apiManager;
                    zaaw.zak(managerForSuspending).g(new ConnectionSuspendedTask(this, managerForSuspending, callback));
                } else {
                    client.checkAvailability(callback);
                }
            }
        }
    }
}
