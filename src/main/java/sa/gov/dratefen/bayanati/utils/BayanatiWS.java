/*
 * Holds the base addresses, path segments and query prefixes for the mobile service calls, and
 * builds their JSON request bodies by joining strings. Callers combine the parts themselves, for
 * example a domain field, then a path field, then a query prefix, then a value. The instance
 * initializer can point every base address at another server when the object is created. Every
 * caller-supplied value placed between quotes goes through jsonText. Numeric, boolean and date
 * values are inserted exactly as given, so each must already be a valid JSON token.
 */
package sa.gov.dratefen.bayanati.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sa.gov.dratefen.bayanati.DataModel.JobObj;
import sa.gov.dratefen.bayanati.DataModel.PersonalObj;
import sa.gov.dratefen.bayanati.DataModel.QualificationObj;

public class BayanatiWS {
    /**
     * Full addresses that keep their paths when the initializer swaps scheme and host; url2 has no
     * path, so after an override it becomes just the server value.
     */
    String url1 =  "https://eservices.dratefen.gov.sa/SecurityUserManagement/IAMMobile/IAMMobilePage.aspx";
    String url2 =  "https://eservices.dratefen.gov.sa";
    String url3 =  "https://www.iam.gov.sa";
    String url4 =  "https://www.moi.gov.sa";
    String url5 =  "https://www.absher.sa";
    String url6 =  "http://www.absher.sa";

    /**
     * Each domain ends with a slash, so a path field such as login can be appended directly,
     * giving a path ending in secure/auth-jwt.
     */
    String domain1 = "https://mobileservices.dratefen.gov.sa/EmpDataMobileService/api/secure/";
    String domain2 = "https://mobileservices.dratefen.gov.sa/EmpDataMobileService/api/hr/";
    String domain3 = "https://mobileservices.dratefen.gov.sa/EmpDataMobileService/api/bayanati/";
    String domain4 = "https://mobileservices.dratefen.gov.sa/EmpDataMobileService/api/support/";
    String domain5 = "https://mobileservices.dratefen.gov.sa/EmpDataMobileService/api/services/";
    String domain6 = "https://mobileservices.dratefen.gov.sa/MCS.Security.WebApi/";

    /**
     * Path segments have no leading slash because the domain fields already end with one.
     */
    String login2 = "Login";

    String forceChangePassword = "ForceChangePassword";
    String getMobileCode = "GetMobileVerification";
    /**
     * Query prefixes end with '=' and the caller appends the raw value; nothing in this class
     * encodes it.
     */
    String getMobileParam = "?mobileNo=";
    String verifyMobile = "VerifyMobile";

    String login = "auth-jwt";
    String checkVersion = "validate";
    String getCountry = "get-countries";
    String getOrgs = "get-orgs";
    String getScales = "get-scales";
    String getGrades = "get-scale-grades";
    String getSteps = "get-grade-steps";

    /**
     * Each of these three prefixes is followed by a single id value appended by the caller.
     */
    String getScalesP = "?orgID=";
    String getGradeP = "?scaleID=";
    String getStepsP = "?gradeID=";

    String getReq = "requests";
    String getOrgJobTitle = "get-org-job-titles";
    /**
     * Unlike the other prefixes, this is a complete query string with a fixed false value, so
     * nothing is appended after it.
     */
    String getLocationP = "?jobOrIdentity=false";
    String getQualificationType = "get-edu-qualifications";
    String getMajors = "get-edu-majors";
    String getEduGrades = "get-edu-grades";
    String getUniversities = "get-universities";
    String getEmployee = "employee";
    String addReq = "add-request";
    String getHistoryJobs = "emp-jobs";
    String getScholarship = "emp-scholarship-requests";
    String getEmpActions = "emp-tawtheeq-requests";
    String getGovTran = "emp-itsal-requests";
    String getTawasol = "emp-tawasol-requests";
    String getTawasolNotes = "emp-tawasol-notes";
    String getQuaForReview = "emp-qualifications";

    String getMOISaudiInfo = "MOISaudiInfo";
    String getNewRegister = "RegisterUser";
    String getForgetPW = "ForgetPassword";
    String getChangePW = "ChangePassword";
    /**
     * Combines a path segment and a query prefix, so the caller only appends the date.
     */
    String getMOIDateVerify = "MOIVerification?birthdate=";
    String getEmpInfo = "init-emp";
    String getMedicalReport = "emp-medical-records";
    String IAMLogin = "IAMLogin";
    String IAMRegisterUser = "IAMRegisterUser";
    String UpdateContactInfo = "UpdateContactInfo";
    /**
     * Ends with a slash, so whatever follows is appended as a further path segment rather than as
     * a query.
     */
    String org_job_locations = "org-job-locations/";
    String getLocationByPur = "get-locations-by-purpose";

    /**
     * The system property bayanati.server (for example http://127.0.0.1:8089) points every
     * address at another server: it replaces their scheme and host, and their paths stay.
     */
    {
        // The property is read when each instance is created, so an instance built before the
        // property is set keeps the original addresses.
        String server = System.getProperty("bayanati.server");
        if (server != null) {
            // Matches the scheme plus host and any port, up to the first slash; the optional s
            // also lets url6 with plain http match. replaceFirst treats '$' and '\' in the
            // replacement specially, so the property value must not contain them unescaped.
            String host = "^https?://[^/]+";
            url1 = url1.replaceFirst(host, server);
            url2 = url2.replaceFirst(host, server);
            url3 = url3.replaceFirst(host, server);
            url4 = url4.replaceFirst(host, server);
            url5 = url5.replaceFirst(host, server);
            url6 = url6.replaceFirst(host, server);
            domain1 = domain1.replaceFirst(host, server);
            domain2 = domain2.replaceFirst(host, server);
            domain3 = domain3.replaceFirst(host, server);
            domain4 = domain4.replaceFirst(host, server);
            domain5 = domain5.replaceFirst(host, server);
            domain6 = domain6.replaceFirst(host, server);
        }
    }


    public String getUrl1() {
        return url1;
    }

    public String getUrl2() {
        return url2;
    }

    public String getUrl3() {
        return url3;
    }

    public String getUrl4() {
        return url4;
    }

    public String getUrl5() {
        return url5;
    }

    public String getUrl6() {
        return url6;
    }

    public String get_org_job_locations() {
        return org_job_locations;
    }

    public String getUpdateContactInfo() {
        return UpdateContactInfo;
    }

    public String getIAMRegisterUser() {
        return IAMRegisterUser;
    }

    public String getIAMLogin() {
        return IAMLogin;
    }

    public String getGetMedicalReport() {
        return getMedicalReport;
    }

    public String getEmpInfo() {
        return getEmpInfo;
    }

    public String getMOIDateVerify() {
        return getMOIDateVerify;
    }

    public String getChangePW() {
        return getChangePW;
    }

    public String getForgetPW() {
        return getForgetPW;
    }

    public String getForceChangePassword() {
        return forceChangePassword;
    }

    public String getGetMobileCode() {
        return getMobileCode;
    }

    public String getGetMobileParam() {
        return getMobileParam;
    }

    public String getVerifyMobile() {
        return verifyMobile;
    }

    public String getLogin2() {
        return login2;
    }

    public String getDomain6(){
        return domain6;
    }
    public String getGetMOISaudiInfo() {
        return getMOISaudiInfo;
    }

    public String getGetNewRegister() {
        return getNewRegister;
    }

    public String getGetQuaForReview() {
        return getQuaForReview;
    }
    public String getCheckVersion() {
        return checkVersion;
    }



    public String getGetTawasolNotes() {
        return getTawasolNotes;
    }

    public String getGetTawasol() {
        return getTawasol;
    }

    public String getGetGovTran() {
        return getGovTran;
    }

    public String getGetEmpActions() {
        return getEmpActions;
    }

    public String getGetScholarship() {
        return getScholarship;
    }

    public String getGetHistoryJobs() {
        return getHistoryJobs;
    }

    public String getDomain5() {
        return domain5;
    }

    public String getGetEmployee() {
        return getEmployee;
    }

    public String getGetQualificationType() {
        return getQualificationType;
    }

    public String getGetMajors() {
        return getMajors;
    }

    public String getGetEduGrades() {
        return getEduGrades;
    }

    public String getGetUniversities() {
        return getUniversities;
    }

    public String getGetLocationP() {
        return getLocationP;
    }

    public String getGetLocationByPur() {
        return getLocationByPur;
    }
    public String getGetOrgJobTitle() {
        return getOrgJobTitle;
    }

    public String getDomain4() {
        return domain4;
    }

    public String getAddReq() {
        return addReq;
    }

    public String getGetReq() {
        return getReq;
    }

    public String getDomain3() {
        return domain3;
    }

    public String getGetGradeP() {
        return getGradeP;
    }

    public String getGetStepsP() {
        return getStepsP;
    }

    public String getGetScalesParamter() {
        return getScalesP;
    }

    public String getGetScales() {
        return getScales;
    }

    public String getGetGrades() {
        return getGrades;
    }

    public String getGetSteps() {
        return getSteps;
    }

    public String getDomain1() {
        return domain1;
    }

    public String getDomain2() {
        return domain2;
    }

    public String getLogin(){
        return login;
    }

    public String getGetCountry() {
        return getCountry;
    }

    public String getGetOrgs() {
        return getOrgs;
    }

    /**
     * Both values are escaped, so a quote in the user name arrives as \" inside the string.
     */
    public String getForgetPWInput(String userName, String email){
        String ForgetPWInput = "{\n" +
                "  \"UserName\": \""+jsonText(userName)+"\",\n" +
                "  \"Email\": \""+jsonText(email)+"\"\n" +
                "}";
        return ForgetPWInput;
    }

    /**
     * newPassword fills both NewPassword and ConfirmNewPassword, so the confirmation always
     * matches. The body is identical to the one built by getForcePassChangeInput.
     */
    public String getChangePWInput(String oldPassword, String newPassword){
        String ChangePWInput = "{\n" +
                "  \"OldPassword\": \""+jsonText(oldPassword)+"\",\n" +
                "  \"NewPassword\": \""+jsonText(newPassword)+"\",\n" +
                "  \"ConfirmNewPassword\": \""+jsonText(newPassword)+"\"\n" +
                "}";
        return ChangePWInput;
    }

    public String getUpdateContactInfoInput(String email, String mobileNo){
        String UpdateContactInfoInput = "{\n" +
                "  \"Email\": \""+jsonText(email)+"\",\n" +
                "  \"MobileNo\": \""+jsonText(mobileNo)+"\"\n" +
                "}";
        return UpdateContactInfoInput;
    }

    /**
     * Builds the same three-field body as getChangePWInput; only the endpoint the caller posts it
     * to differs.
     */
    public String getForcePassChangeInput(String oldPassword, String newPassword){
        String forcePassChangeInput = "{\n" +
                "  \"OldPassword\": \""+jsonText(oldPassword)+"\",\n" +
                "  \"NewPassword\": \""+jsonText(newPassword)+"\",\n" +
                "  \"ConfirmNewPassword\": \""+jsonText(newPassword)+"\"\n" +
                "}";
        return forcePassChangeInput;
    }

    public String getVerifyMobileInput(String mobileNo, String code){
        String verifyMobileInput = "{\n" +
                "  \"MobileNo\": \""+jsonText(mobileNo)+"\",\n" +
                "  \"VerificationCode\": \""+jsonText(code)+"\"\n" +
                "}";
        return verifyMobileInput;
    }

    /**
     * ApplicationId is a fixed literal rather than a parameter; only the user name, password and
     * IP address vary.
     */
    public String getLogin2Input(String civilID, String password, String ipAddress){
        String loginInput = "{\n" +
                "  \"Username\": \""+jsonText(civilID)+"\",\n" +
                "  \"Password\": \""+jsonText(password)+"\",\n" +
                "  \"ApplicationId\": \"YOUR_APPLICATION_ID\",\n" +
                "  \"IPAddress\": \""+jsonText(ipAddress)+"\"\n" +
                "}";
        return loginInput;
    }

    /**
     * Sends the same fixed ApplicationId as getLogin2Input, but with no credentials.
     */
    public String getIAMLoginInput(String ipAddress){
        String iamLoginInput = "{\n" +
                "  \"ApplicationId\": \"YOUR_APPLICATION_ID\",\n" +
                "  \"IPAddress\": \""+jsonText(ipAddress)+"\"\n" +
                "}";
        return iamLoginInput;
    }

    /**
     * Compact single-line form without newlines; the server sees the same JSON as an indented
     * version would give.
     */
    public String getLoginInput(String civilID, String password){
        String loginInput = "{" +
                           "\"Username\": \""+jsonText(civilID)+"\"," +
                           "\"Password\": \""+jsonText(password)+"\"" +
                           "}";
        return loginInput;
    }

    /**
     * DOB is inserted without quotes or escaping, so the caller must pass a complete JSON value;
     * for example, DOB "null" yields "BirthDate": null, and a bare date text would make the body
     * invalid.
     */
    public String getCivilIdDOB(String civilID, String DOB){
        String civilIDANDDOB = "{" +
                        "\"CivilID\": \""+jsonText(civilID)+"\"," +
                        "\"BirthDate\": "+DOB+"" +
                        "}";
        return civilIDANDDOB;
    }

    /**
     * Birthdate, Gender and NationalityID are raw tokens that the caller must pre-format; the
     * other fields are escaped strings. The monileNo parameter fills MobileNo.
     */
    public String getNewRegisterInput(String fname, String sname, String tname, String lname,
                                      String DOB, String DOBPlace, String gender, String nationalityID,
                                      String email, String monileNo){
        String getNewRegisterInput = "{\n" +
                    "  \"FirstName\": \""+jsonText(fname)+"\",\n" +
                    "  \"SecondName\": \""+jsonText(sname)+"\",\n" +
                    "  \"ThirdName\": \""+jsonText(tname)+"\",\n" +
                    "  \"LastName\": \""+jsonText(lname)+"\",\n" +
                    "  \"Birthdate\": "+DOB+",\n" +
                    "  \"BirthPlace\": \""+jsonText(DOBPlace)+"\",\n" +
                    "  \"Gender\": "+gender+",\n" +
                    "  \"NationalityID\":"+nationalityID+",\n" +
                    "  \"Email\": \""+jsonText(email)+"\",\n" +
                    "  \"MobileNo\": \""+jsonText(monileNo)+"\"\n" +
                    "}";
        return getNewRegisterInput;
    }

    /**
     * OrgID and ScaleID go in as raw numbers, while GradeID is sent as a quoted, escaped string.
     */
    public String getEmployeeInput(String civilID, String orgID, String scaleID, String gradeID){
        String employeeInput = "{\n" +
                "  \"CivilID\": \""+jsonText(civilID)+"\",\n" +
                "  \"OrgID\": "+orgID+",\n" +
                "  \"ScaleID\": "+scaleID+",\n" +
                "  \"GradeID\": \""+jsonText(gradeID)+"\"\n" +
                "}";
        return employeeInput;
    }

    public String getAddSuppReqInput(PersonalObj personalObj, String subject, String details,
                                     String fileName, String fileEx, String fileSize, String fileContent,
                                     boolean withAttach){
        // Z renders the zone as a numeric offset such as +0300, and Locale.ENGLISH keeps the
        // digits ASCII whatever the device language is. The timestamp is taken from the device
        // clock at the time of the call.
        String sDateFormat1 = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        SimpleDateFormat df1 = new SimpleDateFormat(sDateFormat1, Locale.ENGLISH);
        Date date = new Date();
        String currentDateandTime = df1.format(date);
        // The initial empty value is always overwritten by one of the two bodies below.
        String addSuppReqInput = "";
        // Both bodies are built on every call and withAttach only chooses one; personalObj must
        // therefore be non-null even when no attachment is sent. OrgID and EmpBirthdate are raw
        // tokens.
        String withOutAttach = "{\n" +
                "  \"OrgID\": "+personalObj.getGovId()+",\n" +
                "  \"OrgName\": \""+jsonText(personalObj.getGov())+"\",\n" +
                "  \"RequestSubject\": \""+jsonText(subject)+"\",\n" +
                "  \"RequestDetails\": \""+jsonText(details)+"\",\n" +
                "  \"EmpName\": \""+jsonText(personalObj.getName())+"\",\n" +
                "  \"EmpBirthdate\": "+personalObj.getDOB()+",\n" +
                "  \"CreatedBy\": \""+jsonText(personalObj.getCivilID())+"\",\n" +
                "  \"CreatedDate\": \""+currentDateandTime+"\",\n" +
                "  \"Email\": \""+jsonText(personalObj.getEmail())+"\",\n" +
                "  \"Mobile\": \""+jsonText(personalObj.getMobile())+"\"\n" +
                "}";

        // The attachment is nested under SupportAttachment with AttachmentPurpose fixed at 0.
        // FileSize is a raw number, and the file contents are escaped like any other string.
        String withAttach2 =
                "{\n" +
                "    \"OrgID\": "+personalObj.getGovId()+",\n" +
                "    \"OrgName\": \""+jsonText(personalObj.getGov())+"\",\n" +
                "    \"RequestSubject\": \""+jsonText(subject)+"\",\n" +
                "    \"RequestDetails\": \""+jsonText(details)+"\",\n" +
                "    \"EmpName\": \""+jsonText(personalObj.getName())+"\",\n" +
                "    \"EmpBirthdate\": "+personalObj.getDOB()+",\n" +
                "    \"CreatedBy\": \""+jsonText(personalObj.getCivilID())+"\",\n" +
                "    \"CreatedDate\": \""+currentDateandTime+"\",\n" +
                "    \"Email\": \""+jsonText(personalObj.getEmail())+"\",\n" +
                "    \"Mobile\": \""+jsonText(personalObj.getMobile())+"\",\n" +
                "  \"SupportAttachment\": {\n" +
                "    \"FileName\": \""+jsonText(fileName)+"\",\n" +
                "    \"FileExtension\": \""+jsonText(fileEx)+"\",\n" +
                "    \"FileSize\":"+fileSize+",\n" +
                "    \"AttachmentPurpose\": 0,\n" +
                "    \"FileContents\": \""+jsonText(fileContent)+"\"\n" +
                "  }\n" +
                "  }";

        // When withAttach is false, the file parameters are still passed through jsonText, so a
        // null there becomes the text "null" rather than throwing.
        if(withAttach){
            addSuppReqInput = withAttach2;
        } else {
            addSuppReqInput = withOutAttach;
        }
        return addSuppReqInput;
    }

    public String getAddNewReqInput(PersonalObj personalObj, JobObj jobObj,
                                    QualificationObj qualificationObj, String requestReason){
        // Remains empty unless the qualification carries file content; otherwise it is appended
        // after the QualificationRequests array with its own leading comma.
        String qualificationAttachment = "";
        // Content equal to "NA" or empty means no attachment. getFileContent must not return null
        // because equals is called on it.
        if(!qualificationObj.getFileContent().equals("NA") && !qualificationObj.getFileContent().equals("")){
            qualificationAttachment = ",\n" +
                    "  \"QualificationAttachment\": {\n" +
                    "      \"FileName\": \""+jsonText(qualificationObj.getFileName())+"\",\n" +
                    "      \"FileExtension\": \""+jsonText(qualificationObj.getFileExtention())+"\",\n" +
                    "      \"FileSize\": "+qualificationObj.getFileSize()+",\n" +
                    "      \"AttachmentPurpose\": 1,\n" +
                    "      \"FileContents\": \""+jsonText(qualificationObj.getFileContent())+"\"\n" +
                    "  }\n";
        }

        // idFields gathers up to three optional parts, each skipped when its value is "0" or
        // empty. The result is inserted after NationalityName and before the comma that leads into
        // IsHandicapped.
        String idFields = "";
        // Example: saveNo "123", saveDate "0" and savePlaceId "" produce only the IdNumber part,
        // so NationalityName is followed by IdNumber and then IsHandicapped.
        if(!personalObj.getSaveNo().equals("0") && !personalObj.getSaveNo().equals("")){
            idFields = ",\n" +
                    "      \"IdNumber\": \""+jsonText(personalObj.getSaveNo())+"\"";
        }

        // IdIssueDate is inserted as a raw token, unlike the two quoted ID fields.
        if(!personalObj.getSaveDate().equals("0") && !personalObj.getSaveDate().equals("")) {
            idFields = idFields + ",\n" +
                    "       \"IdIssueDate\": "+personalObj.getSaveDate();
        }

        // The city code and description are sent together, but only the code decides whether they
        // appear; an empty description is still sent.
        if(!personalObj.getSavePlaceId().equals("0") && !personalObj.getSavePlaceId().equals("")) {
            idFields = idFields + ",\n" +
                    "       \"IdCityCode\": \""+jsonText(personalObj.getSavePlaceId())+"\",\n" +
                    "      \"IdCityDesc\": \""+jsonText(personalObj.getSavePlace())+"\"";
        }
        String prevService = "";
        String locationID = "";
        // Only "NA" suppresses the location, so an empty id is still sent as "". The fragment
        // carries a trailing comma because it sits before ScaleID.
        if(!jobObj.getJobAdminWorkPlaceId().equals("NA")){
            locationID = "      \"OrgJobLocationID\": \""+jsonText(jobObj.getJobAdminWorkPlaceId())+"\",\n";
        }
        // The previous-services JSON is sent as one escaped string value, not as a nested array;
        // its inner quotes become \". getPreviousGovJSON must not return null.
        if(!jobObj.getPreviousGovJSON().isEmpty()){
            prevService = ",\n" +
                    "      \"PreviousServices\": "+"\""+jsonText(jobObj.getPreviousGovJSON())+"\""+"\n";
        }

        // The qualification type decides which extra qualification fields are sent
        String qualificationFields;
        // Each non-empty result starts with a comma because EducationTypeName is written without
        // one. Example: type "5" yields only a GraduationDate line holding the raw date token.
        if(qualificationObj.getQualificationTypeId().equals("1") ||
                qualificationObj.getQualificationTypeId().equals("2")){
            qualificationFields = "";
        } else if(qualificationObj.getQualificationTypeId().equals("3") ||
                qualificationObj.getQualificationTypeId().equals("5") ||
                qualificationObj.getQualificationTypeId().equals("7")){
            qualificationFields =
                    ",\n" +
                    "      \"GraduationDate\": "+qualificationObj.getGraduationDate()+"\n";
        } else if(qualificationObj.getQualificationTypeId().equals("4") ||
                qualificationObj.getQualificationTypeId().equals("6")){
            qualificationFields =
                    ",\n" +
                    "      \"UniversityID\": \""+jsonText(qualificationObj.getUniversityId())+"\",\n" +
                    "      \"UniversityName\": \""+jsonText(qualificationObj.getUniversity())+"\",\n" +
                    "      \"GraduationDate\": "+qualificationObj.getGraduationDate()+"\n";
        }
        else{
            // Country 1 sends city and university, other countries send the institution name
            if(qualificationObj.getCountryId().equals("1")){
                // CountryID is known to be 1 here, and it is written as a raw number next to the
                // quoted city and university fields.
                qualificationFields =
                        ",\n" +
                        "      \"MajorID\": "+qualificationObj.getMajorId()+",\n" +
                        "      \"MajorName\": \""+jsonText(qualificationObj.getMajor())+"\",\n" +
                        "      \"CountryID\": "+qualificationObj.getCountryId()+",\n" +
                        "      \"CountryName\": \""+jsonText(qualificationObj.getCountry())+"\",\n" +
                        "      \"CityName\": \""+jsonText(qualificationObj.getCity())+"\",\n" +
                        "      \"GradeCode\": \""+jsonText(qualificationObj.getGradeId())+"\",\n" +
                        "      \"GradeName\": \""+jsonText(qualificationObj.getGrade())+"\",\n" +
                        "      \"UniversityID\": \""+jsonText(qualificationObj.getUniversityId())+"\",\n" +
                        "      \"UniversityName\": \""+jsonText(qualificationObj.getUniversity())+"\",\n" +
                        "      \"GraduationDate\": "+qualificationObj.getGraduationDate()+"\n";
            } else{
                // Same fields as the country-1 branch, except that InstitutionName replaces
                // CityName, UniversityID and UniversityName.
                qualificationFields =
                        ",\n" +
                        "      \"MajorID\": "+qualificationObj.getMajorId()+",\n" +
                        "      \"MajorName\": \""+jsonText(qualificationObj.getMajor())+"\",\n" +
                        "      \"CountryID\": "+qualificationObj.getCountryId()+",\n" +
                        "      \"CountryName\": \""+jsonText(qualificationObj.getCountry())+"\",\n" +
                        "      \"GradeCode\": \""+jsonText(qualificationObj.getGradeId())+"\",\n" +
                        "      \"GradeName\": \""+jsonText(qualificationObj.getGrade())+"\",\n" +
                        "      \"InstitutionName\": \""+jsonText(qualificationObj.getInstitutionName())+"\",\n" +
                        "      \"GraduationDate\": "+qualificationObj.getGraduationDate()+"\n";
            }
        }

        // Comma placement depends on the fragments: idFields follows NationalityName with its own
        // leading commas, locationID brings its own trailing comma, and prevService follows
        // EmployeeStatus only when present. RequestReason, Gender, GradeDate, StepID and HireDate
        // are raw tokens, TermsAgreed is always true, and IsHandicapped is a Java boolean printed
        // as true or false.
        String addNewReqInput =
                "{\n" +
                        "    \"CivilID\": \""+jsonText(personalObj.getCivilID())+"\",\n" +
                        "    \"OrgID\": "+personalObj.getGovId()+",\n" +
                        "    \"RequestReason\": "+requestReason+",\n" +
                        "    \"TermsAgreed\": true,\n" +
                        "\"PersonalRequests\": [\n" +
                        "{\n" +
                        "    \"FirstName\": "+"\""+jsonText(personalObj.getFirstName())+"\"" + ",\n" +
                        "    \"SecondName\": "+"\""+jsonText(personalObj.getSecondName())+"\""+ ",\n" +
                        "    \"ThirdName\": "+"\""+jsonText(personalObj.getThirdName())+"\""+ ",\n" +
                        "      \"LastName\": "+"\""+jsonText(personalObj.getLastName())+"\""+ ",\n" +
                        "      \"BirthDate\": "+personalObj.getDOB()+",\n" +
                        "      \"BirthPlace\": "+"\""+jsonText(personalObj.getDOBPlace())+"\""+ ",\n" +
                        "      \"Gender\": "+personalObj.getGeneder()+",\n" +
                        "      \"NationalityID\": "+"\""+jsonText(personalObj.getNationalityId())+"\""+ ",\n" +
                        "      \"NationalityName\": "+"\""+jsonText(personalObj.getNationality())+"\""+
                        idFields + ",\n" +
                        "      \"IsHandicapped\": "+personalObj.isSpecialNeeded()+"\n" +
                        "    }\n" +
                        "  ],\n" +
                        "  \"JobRequests\": [\n" +
                        "    {\n" +
                        "      \"OrgID\": "+personalObj.getGovId()+",\n" +
                        "      \"OrgName\": "+"\""+jsonText(personalObj.getGov())+"\""+ ",\n" +
                        locationID +
                        "      \"ScaleID\": "+personalObj.getScaleId()+",\n" +
                        "      \"ScaleName\": "+"\""+jsonText(personalObj.getScale())+"\""+ ",\n" +
                        "      \"GradeID\": "+"\""+jsonText(personalObj.getGradeId())+"\""+ ",\n" +
                        "      \"GradeName\": "+"\""+jsonText(personalObj.getGrade())+"\""+ ",\n" +
                        "      \"GradeDate\": "+jobObj.getHireDate()+",\n" +
                        "      \"StepID\": "+jobObj.getDegree()+",\n" +
                        "      \"JobTitleID\": "+"\""+jsonText(jobObj.getJobTitleId())+"\""+ ",\n" +
                        "      \"JobTitleName\": "+"\""+jsonText(jobObj.getJobTitle())+"\""+ ",\n" +
                        "      \"HireDate\": "+jobObj.getStartDate()+",\n" +
                        "      \"EmployeeStatus\": "+jobObj.getIsWorking()+prevService+
                        "    }\n" +
                        "  ],\n" +
                        "  \"QualificationRequests\": [\n" +
                        "    {\n" +
                        "      \"EducationTypeID\": "+qualificationObj.getQualificationTypeId()+",\n" +
                        "      \"EducationTypeName\": "+"\""+jsonText(qualificationObj.getQualificationType())+"\""+ "" +
                        qualificationFields+
                        "    }\n" +
                        "  ]" +
                        qualificationAttachment +
                        "}";

        return addNewReqInput;
    }

    private static String jsonText(Object value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format(Locale.ENGLISH, "\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
