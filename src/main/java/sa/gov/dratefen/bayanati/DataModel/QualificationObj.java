package sa.gov.dratefen.bayanati.DataModel;

/**
 * Holds one educational qualification. Every String field starts as "", so getters never return
 * null for an object made with the no-arg constructor. "NA" marks a text field the qualification
 * type does not use, and "0" an unused id or graduation date (see checkData and
 * QualificationInfo.saveViewValues).
 */
public class QualificationObj {

    String qualificationType = "";
    String qualificationTypeId = "";
    String major = "";
    String majorId = "";
    String country = "";
    String countryId = "";
    String city = "";
    String cityId = "";
    String grade = "";
    String gradeId = "";
    String university = "";
    String universityId = "";
    String institutionName = "";
    String graduationDate = "";
    String fileName = "";
    String fileContent = "";
    String fileExtention = "";
    String fileSize = "";
    boolean dataStatus = false;

    String errorMsg = "";

    public QualificationObj() {
    }

    /**
     * A qualification as the requests service returns it. Values are stored as passed. The last
     * two arguments (the request's attachment text and the country name a second time) are taken
     * for the callers' sake but not kept: nothing reads them back.
     */
    public QualificationObj(String qualificationType, String qualificationTypeId, String major, String majorId,
                            String university, String universityId, String country, String countryId,
                            String city, String cityId, String grade, String gradeId, String graduationDate,
                            String attachment, String countryName) {
        this.qualificationType = qualificationType;
        this.qualificationTypeId = qualificationTypeId;
        this.major = major;
        this.majorId = majorId;
        this.university = university;
        this.universityId = universityId;
        this.country = country;
        this.countryId = countryId;
        this.city = city;
        this.cityId = cityId;
        this.grade = grade;
        this.gradeId = gradeId;
        this.graduationDate = graduationDate;
    }

    /**
     * One row of the employee's qualification list. Values are stored as passed; the ids other
     * than countryId stay "".
     */
    public QualificationObj(String qualificationType, String major, String countryId, String country,
                            String grade, String university, String graduationDate) {
        this.qualificationType = qualificationType;
        this.major = major;
        this.countryId = countryId;
        this.country = country;
        this.grade = grade;
        this.university = university;
        this.graduationDate = graduationDate;
    }

    public String getQualificationType() {
        return qualificationType;
    }

    public void setQualificationType(String qualificationType) {
        this.qualificationType = qualificationType;
    }

    public String getQualificationTypeId() {
        return qualificationTypeId;
    }

    public void setQualificationTypeId(String qualificationTypeId) {
        this.qualificationTypeId = qualificationTypeId;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMajorId() {
        return majorId;
    }

    public void setMajorId(String majorId) {
        this.majorId = majorId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getUniversity() {
        return university;
    }

    public void setUniversity(String university) {
        this.university = university;
    }

    public String getUniversityId() {
        return universityId;
    }

    public void setUniversityId(String universityId) {
        this.universityId = universityId;
    }

    public String getInstitutionName() {
        return institutionName;
    }

    public void setInstitutionName(String institutionName) {
        this.institutionName = institutionName;
    }

    public String getGraduationDate() {
        return graduationDate;
    }

    public void setGraduationDate(String graduationDate) {
        this.graduationDate = graduationDate;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public String getFileExtention() {
        return fileExtention;
    }

    public void setFileExtention(String fileExtention) {
        this.fileExtention = fileExtention;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(boolean dataStatus) {
        this.dataStatus = dataStatus;
    }

    /**
     * Returns true when required data is missing; errorMsg then holds the message to show. The
     * required fields per qualification type are the starred ones in QualificationInfo:
     * types 1 and 2 need nothing more; 3, 5 and 7 the graduation date; 4 and 6 the university and
     * the date; any other type the major, country, grade and date, plus the city and university
     * for country "1" or the institution for any other country.
     *
     * When the data is complete, the fields the type does not use are marked the way
     * saveViewValues marks disabled fields: "NA" for text, "0" for ids and the graduation date,
     * and "NA" for the attachment of types 1 and 2. Summary, BayanatiWS and a later restore then
     * all read them as absent.
     */
    public boolean checkData() {
        boolean noFields = qualificationTypeId.equals("1") || qualificationTypeId.equals("2");
        boolean dateOnly = qualificationTypeId.equals("3") || qualificationTypeId.equals("5") || qualificationTypeId.equals("7");
        boolean withUniversity = qualificationTypeId.equals("4") || qualificationTypeId.equals("6");
        boolean allFields = !noFields && !dateOnly && !withUniversity;
        boolean localCountry = countryId.equals("1");

        if (missingNumber(qualificationTypeId))
            errorMsg = "الرجاء اختيار المؤهل";
        else if (allFields && missingNumber(majorId))
            errorMsg = "الرجاء اختيار التخصص";
        else if (allFields && missingNumber(countryId))
            errorMsg = "الرجاء اختيار الدولة";
        else if (allFields && localCountry && missing(city))
            errorMsg = "الرجاء إدخال المدينة";
        else if (allFields && missing(gradeId))
            errorMsg = "الرجاء اختيار التقدير";
        else if ((withUniversity || allFields && localCountry) && missing(universityId))
            errorMsg = "الرجاء اختيار الجامعة";
        else if (allFields && !localCountry && missing(institutionName))
            errorMsg = "الرجاء إدخال اسم المؤسسة التعليمية";
        else if (!noFields && !graduationDate.matches("[0-9]{8}"))
            errorMsg = "الرجاء إدخال سنة التخرج";
        else {
            if (!allFields) {
                major = "NA";
                majorId = "0";
                country = "NA";
                countryId = "0";
                city = "NA";
                cityId = "0";
                grade = "NA";
                gradeId = "0";
            }
            if (allFields && !localCountry) {
                city = "NA";
                cityId = "0";
            }
            if (noFields || dateOnly || allFields && !localCountry) {
                university = "NA";
                universityId = "0";
            }
            if (!allFields || localCountry)
                institutionName = "NA";
            if (noFields) {
                graduationDate = "0";
                fileName = "NA";
                fileContent = "NA";
                fileExtention = "NA";
                fileSize = "0";
            }
            return false;
        }
        return true;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * "" and the markers written for disabled fields ("NA", and "0" for ids) all mean not given.
     */
    boolean missing(String data) {
        return data.isEmpty() || data.equals("NA") || data.equals("0");
    }

    /**
     * BayanatiWS writes these ids as bare JSON numbers, so they must be digits.
     */
    boolean missingNumber(String data) {
        return missing(data) || !data.matches("[0-9]+");
    }
}
