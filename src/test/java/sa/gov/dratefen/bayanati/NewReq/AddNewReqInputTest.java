package sa.gov.dratefen.bayanati.NewReq;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sa.gov.dratefen.bayanati.DataModel.JobObj;
import sa.gov.dratefen.bayanati.DataModel.PersonalObj;
import sa.gov.dratefen.bayanati.DataModel.QualificationObj;
import sa.gov.dratefen.bayanati.utils.BayanatiWS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The body Summary sends for each kind of qualification, as QualificationInfo leaves the object
 * after checkData: valid JSON with exactly the keys the type and country call for.
 */
@RunWith(RobolectricTestRunner.class)
public class AddNewReqInputTest {

    @Test
    public void qualificationTypesCountriesAndAttachment() throws Exception {
        // Types 1 and 2: nothing but the type, and no attachment even if one had been picked.
        JSONObject q = send(qualification("2", null, null, "14400101", true));
        assertEquals(2, q.length());
        assertFalse(body.has("QualificationAttachment"));

        // Types 3, 5 and 7: the graduation date; the attachment goes at the top level.
        q = send(qualification("5", null, null, "14400101", true));
        assertEquals(14400101, q.getInt("GraduationDate"));
        assertFalse(q.has("MajorID"));
        assertEquals(3, body.getJSONObject("QualificationAttachment").getInt("FileSize"));
        assertEquals("pdf", body.getJSONObject("QualificationAttachment").getString("FileExtension"));

        // Types 4 and 6: university and date; without a file there is no attachment.
        q = send(qualification("6", "21", null, "14400101", false));
        assertEquals("21", q.getString("UniversityID"));
        assertFalse(q.has("CountryID"));
        assertFalse(body.has("QualificationAttachment"));

        // Other types in country 1: major, country, city, grade and university.
        q = send(qualification("8", "21", "1", "14400101", false));
        assertEquals(13, q.getInt("MajorID"));
        assertEquals("الرياض", q.getString("CityName"));
        assertEquals("21", q.getString("UniversityID"));
        assertFalse(q.has("InstitutionName"));

        // Other types elsewhere: the institution instead of city and university.
        q = send(qualification("9", null, "2", "14400101", false));
        assertEquals(2, q.getInt("CountryID"));
        assertEquals("جامعة القاهرة", q.getString("InstitutionName"));
        assertFalse(q.has("CityName") || q.has("UniversityID"));

        // Previous services, as JopInfo lists them, go out as one JSON string, on one line.
        previous = true;
        send(qualification("2", null, null, "14400101", false));
        String line = text.substring(text.indexOf("\"PreviousServices\""));
        assertTrue(line, line.substring(0, line.indexOf('\n')).endsWith("]\""));
        JSONArray services = new JSONArray(body.getJSONArray("JobRequests").getJSONObject(0).getString("PreviousServices"));
        assertEquals(101, services.getJSONObject(0).getInt("OrgID"));
        assertEquals("وزارة التعليم", services.getJSONObject(1).getString("OrgName"));
    }

    JSONObject body;
    String text;
    boolean previous;

    JSONObject send(QualificationObj qualification) throws Exception {
        PersonalObj personal = new PersonalObj("1034567890", "فهد ناصر علي الدوسري", "فهد", "ناصر", "علي", "الدوسري",
                "13981005", "الدمام", "1", "سعودي", "1", "", "", "", "");
        personal.setGov("وزارة الصحة");
        personal.setGovId("101");
        personal.setScale("سلم رواتب الوظائف الصحية");
        personal.setScaleId("2");
        personal.setGrade("أخصائي");
        personal.setGradeId("21");
        personal.setSpecialNeeded("false");
        JobObj job = new JobObj("2", "طبيب عام", "5001", "0", "14440101", "14400307");
        job.setJobAdminWorkPlaceId("NA");
        if (previous) {
            job.addToPreGovJSON("وزارة الصحة", "101");
            job.addToPreGovJSON("وزارة التعليم", "102");
            job.setPreviousGovJSON("[" + job.getPreviousGovJSON() + "]");
        }
        assertFalse(qualification.checkData());
        text = new BayanatiWS().getAddNewReqInput(personal, job, qualification, "2");
        body = new JSONObject(text);
        return body.getJSONArray("QualificationRequests").getJSONObject(0);
    }

    /** Fills the qualification as QualificationInfo does, every field given, then lets checkData mark what the type does not use. */
    static QualificationObj qualification(String type, String university, String country, String date, boolean file) {
        QualificationObj q = new QualificationObj();
        q.setQualificationTypeId(type);
        q.setQualificationType("مؤهل " + type);
        q.setUniversityId(university == null ? "" : university);
        q.setUniversity(university == null ? "" : "جامعة الملك سعود");
        q.setCountryId(country == null ? "" : country);
        q.setCountry(country == null ? "" : "دولة " + country);
        q.setMajorId("13");
        q.setMajor("المحاسبة");
        q.setCity("الرياض");
        q.setGradeId("1");
        q.setGrade("ممتاز");
        q.setInstitutionName("2".equals(country) ? "جامعة القاهرة" : "");
        q.setGraduationDate(date);
        if (file) {
            q.setFileName("newRequest20250101_000000");
            q.setFileContent("JVBERi0=\n");
            q.setFileExtention("pdf");
            q.setFileSize("3");
        }
        return q;
    }
}
