/*
 * Runs one HTTP GET per call on an AsyncTask worker, authenticating with the stored username and
 * password, and reports the outcome to a listener. Subclasses build the link from address and call
 * get. The user and pass go to the worker as task parameters, alongside the link. Both listener
 * callbacks run on the background thread, not the UI thread.
 */
package com.bratevia.updater;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class ServerJob {
    protected String user;
    protected String pass;
    protected String address;
    public interface ServerJobListener {
        void onDone(String address, int statusCode, HttpEntity entity);
        void onFailed(String address, int statusCode);
    }
    public ServerJob(String user, String pass, String address) {
        this.user = user;
        this.pass = pass;
        this.address = address;
    }
    /**
     * Call this on the main thread, as AsyncTask.execute requires; each call creates a new task
     * and a new client.
     */
    public void get(final String link, final ServerJobListener listener) {
        AsyncTask<String, Float, HttpResponse> task = new AsyncTask<String, Float, HttpResponse>() {
            @Override
            protected HttpResponse doInBackground(String... params) {
                AndroidHttpClient client = null;
                HttpResponse response = null;
                // Stays -1 when the failure happens before a response arrives, so onFailed
                // receives -1 in that case.
                int status = -1;
                try {
                    if (params.length > 0) {
                        client = AndroidHttpClient.newInstance("GET agent");
                        client.disableCurlLogging();
                        URL url = new URL(params[0]);
                        // A URL without an explicit port gives -1, which HttpHost treats as the
                        // scheme's default port and AuthScope treats as any port.
                        HttpHost target = new HttpHost(url.getHost(), url.getPort(), url.getProtocol());
                        AuthScope authScope = new AuthScope(url.getHost(), url.getPort());
                        // params[1] and params[2] are the user and pass that get passes after the
                        // link.
                        UsernamePasswordCredentials creds = new UsernamePasswordCredentials(params[1], params[2]);
                        CredentialsProvider credsProvider = new BasicCredentialsProvider();
                        HttpContext httpContext = new BasicHttpContext();
                        credsProvider.setCredentials(authScope, creds);
                        httpContext.setAttribute(ClientContext.CREDS_PROVIDER, credsProvider);
                        HttpGet httpget = new HttpGet(url.toURI());
                        response = client.execute(target, httpget, httpContext);
                        status = response.getStatusLine().getStatusCode();
                        // The client is closed in finally right after this returns, so the
                        // listener must read the entity inside onDone. If onDone throws, the catch
                        // also calls onFailed with the real status.
                        listener.onDone(link, status, response.getEntity());
                    }
                } catch (Exception e) {
                    listener.onFailed(link, status);
                } finally {
                    if (client != null)
                        client.close();
                }
                // The returned response is not used further, because no onPostExecute is
                // overridden.
                return response;
            }
        };
        task.execute(link, user, pass);
    }
}
