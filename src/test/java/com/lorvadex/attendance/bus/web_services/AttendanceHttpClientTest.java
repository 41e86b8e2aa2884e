/*
 * Exercises the web client taken from ApplicationStateMachine against the web service an AppHost
 * starts, covering a JSON post, a multipart upload, a refused request method and how sign-in
 * replies map to result types. Each test starts its own host, signed in only where the request
 * needs it, and closeApp closes it afterwards. The signIn helper runs a SignInTask synchronously
 * and returns just its result type.
 */
package com.lorvadex.attendance.bus.web_services;

import com.lorvadex.attendance.bus.AppHost;
import com.lorvadex.attendance.bus.models.authentication.AuthToken;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;
import com.lorvadex.attendance.bus.tasks.SignInTask;
import com.lorvadex.attendance.bus.web_services.models.authentication.AuthTokenRequestModelBase;
import com.lorvadex.attendance.bus.web_services.models.authentication.BasicCredentialsAuthTokenRequestModel;
import com.lorvadex.attendance.bus.web_services.models.authentication.CardCredentialsAuthTokenRequestModel;
import com.lorvadex.attendance.bus.web_services.models.photos.PhotoUploadResponseModel;
import com.lorvadex.utilities.net.http.FormattedHttpResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's web client against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceHttpClientTest
{
    private AppHost _host;

    @After
    public void closeApp()
    {
        _host.close();
    }

    private static AttendanceHttpClient client()
    {
        return ApplicationStateMachine.getInstance().getAttendanceHttpClient();
    }

    private static SignInTask.SignInResultTypes signIn(AuthTokenRequestModelBase model)
    {
        // Card models take the card constructor; any other model is cast to basic credentials.
        SignInTask task = model instanceof CardCredentialsAuthTokenRequestModel
            ? new SignInTask((CardCredentialsAuthTokenRequestModel) model)
            : new SignInTask((BasicCredentialsAuthTokenRequestModel) model);
        return task.executeSynchronously().getResult().ResultType;
    }

    @Test
    public void jsonPostGivesTheTypedResponse() throws Exception
    {
        _host = AppHost.start();
        BasicCredentialsAuthTokenRequestModel model = new BasicCredentialsAuthTokenRequestModel("jdriver", "Route7-North");
        model.PopulateWithDefaults();
        // Posts the credentials as JSON and reads the reply back typed as an AuthToken.
        FormattedHttpResponse<AuthToken> response = client().signIn(model);
        AuthToken token = response.getDeserializedResponse();
        assertTrue(response.isSuccessful());
        // The issued token is 32 characters long.
        assertEquals(32, token.Token.length());
        assertTrue(token.isValid());
    }

    @Test
    public void multipartUploadArrivesWhole() throws Exception
    {
        _host = AppHost.startSignedIn();
        // A fixed seed, 7, gives the same 70,000 bytes on every run.
        byte[] photo = new byte[70000];
        new Random(7).nextBytes(photo);
        // Writes the 16 bytes of CRLF, --boundary--, CRLF at offset 1000, a line shaped like a
        // multipart closing delimiter inside the file's body, so the upload must carry it as plain
        // data.
        System.arraycopy("\r\n--boundary--\r\n".getBytes("US-ASCII"), 0, photo, 1000, 16);
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), photo);

        PhotoUploadResponseModel reply = client().execute(client().prepareMemberPhotoUploadRequest("M-101", file.getPath())).getDeserializedResponse();
        // The host stores the upload under its uploads directory as the reply id plus .jpg, and
        // every byte must match.
        assertArrayEquals(photo, Files.readAllBytes(new File(_host.uploads, reply.Id + ".jpg").toPath()));
    }

    @Test
    public void aMethodTheConnectionRefusesFailsTheRequest() throws Exception
    {
        _host = AppHost.startSignedIn();
        // The request is expected to come back unsuccessful, not to throw out of execute.
        assertFalse(client().execute(client().prepareGetUserInfoRequest().setMethod("PATCH")).isSuccessful());
    }

    @Test
    public void signInReadsTheStatusLine() throws Exception
    {
        _host = AppHost.start();
        CardCredentialsAuthTokenRequestModel card = new CardCredentialsAuthTokenRequestModel("04A1B2C3D4E5F6");
        card.PopulateWithDefaults();
        // A card sent without a PIN is answered as needing one.
        assertEquals(SignInTask.SignInResultTypes.CardPinRequired, signIn(card));

        BasicCredentialsAuthTokenRequestModel oldVersion = new BasicCredentialsAuthTokenRequestModel("jdriver", "Route7-North");
        oldVersion.PopulateWithDefaults();
        // Version 46 is answered as an unsupported application version.
        oldVersion.ApplicationVersion = "46";
        assertEquals(SignInTask.SignInResultTypes.UnsupportedApplicationVersion, signIn(oldVersion));

        // From here the service answers every request with status 503, which sign-in reports as
        // unavailable.
        _host.webService.setFailureStatus(503);
        card.PopulateWithDefaults();
        assertEquals(SignInTask.SignInResultTypes.WebServiceUnavailable, signIn(card));
    }
}
