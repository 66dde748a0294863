/*
 * Holds one person's profile record as strings (identity, name parts, birth data, nationality,
 * contact details, government entity, scale, grade and save details) plus two flags. Each
 * constructor first blanks every field and then copies in its own arguments. The two longest
 * constructors pass each value through changeData, so placeholder values become empty strings.
 * checkData decides whether the scale-related entries are complete and leaves a message in
 * errorMsg for getErrorMsg. resetScalesValues clears those entries so they can be picked again.
 */
package sa.gov.dratefen.bayanati.DataModel;

public class PersonalObj {

    /**
     * Every text field defaults to the empty string rather than null, so checkData can call
     * isEmpty on it. specialNeeded alone uses null to mean "not yet answered".
     */
    String civilID,firstName,secondName,thirdName,lastName,name, DOB, geneder, gov, scale, grade, savePlace, saveDate,nationality,govId,scaleId,gradeId,savePlaceId,DOBPlace,saveNo,nationalityId,email,mobile,specialNeeded;
    /**
     * dataStatus is only stored and read through its accessors here. needBirthPlace makes an empty
     * DOBPlace count as missing in checkData.
     */
    boolean dataStatus,needBirthPlace;
    /**
     * checkData sets this to the prompt for the first missing entry; it stays empty until
     * checkData finds one.
     */
    String errorMsg;

    /**
     * Builds a basic record from identity, birth and nationality only. Arguments are stored as
     * given, without changeData, so a null argument stays null, and gov, scale and grade stay
     * empty.
     */
    public PersonalObj(String civilID, String name, String DOB, String DOBPlace,String geneder, String nationality, String nationalityId) {
        // Blanking every field first keeps the fields this constructor does not take at their
        // defaults, so their getters return an empty string instead of null.
        this.civilID = "";
        this.firstName="";
        this.secondName="";
        this.thirdName="";
        this.lastName="";
        this.DOBPlace="";
        this.name = "";
        this.DOB = "";
        this.geneder = "";
        this.gov = "";
        this.govId="";
        this.scale = "";
        this.grade = "";
        this.savePlace = "";
        this.scaleId="";this.gradeId="";this.savePlaceId="";
        this.saveDate = "";
        this.saveNo="";
        this.nationality = "";
        this.nationalityId="";
        this.email="";
        this.mobile="";
        this.specialNeeded=null;
        this.dataStatus = false;
        this.errorMsg = "";
        this.needBirthPlace=false;

        this.civilID = civilID;
        this.name = name;
        this.DOB = DOB;
        this.DOBPlace=DOBPlace;
        this.geneder = geneder;
        this.nationality = nationality;
        this.nationalityId = nationalityId;
    }

    /**
     * Adds the four name parts, email, mobile and the government entity with its id to the basic
     * record. Arguments are copied unchanged.
     */
    public PersonalObj(String civilID,String name, String fname,String sname,String tname,String lname, String DOB, String DOBPlace,String geneder, String nationality, String nationalityId,String Email,String Mobile,String Gov,String GovID) {
        this.civilID = "";
        this.firstName="";
        this.secondName="";
        this.thirdName="";
        this.lastName="";
        this.DOBPlace="";
        this.name = "";
        this.DOB = "";
        this.geneder = "";
        this.gov = "";
        this.govId="";
        this.scale = "";
        this.grade = "";
        this.savePlace = "";
        this.scaleId="";this.gradeId="";this.savePlaceId="";
        this.saveDate = "";
        this.saveNo="";
        this.nationality = "";
        this.nationalityId="";
        this.email="";
        this.mobile="";
        this.specialNeeded=null;
        this.dataStatus = false;
        this.errorMsg = "";
        this.needBirthPlace=false;

        this.civilID = civilID;
        this.name = name;
        this.DOB = DOB;
        this.DOBPlace=DOBPlace;
        this.geneder = geneder;
        this.nationality = nationality;
        this.nationalityId = nationalityId;
        this.firstName=fname;this.secondName=sname;this.thirdName=tname;this.lastName=lname;
        this.email=Email;this.mobile=Mobile;
        this.govId=GovID; this.gov=Gov;
    }

    /**
     * Builds the full employment record. Every argument goes through changeData, so each one must
     * be non-null or the call throws NullPointerException.
     */
    public PersonalObj(String civilID, String name, String DOB, String DOBPlace,String geneder, String gov,String govId, String scale, String grade, String savePlace, String scaleId,String gradeId,String savePlaceId,String saveDate,String saveNo, String nationality, String nationalityId) {
        this.civilID = "";
        this.firstName="";
        this.secondName="";
        this.thirdName="";
        this.lastName="";
        this.DOBPlace="";
        this.name = "";
        this.DOB = "";
        this.geneder = "";
        this.gov = "";
        this.govId="";
        this.scale = "";
        this.grade = "";
        this.savePlace = "";
        this.scaleId="";this.gradeId="";this.savePlaceId="";
        this.saveDate = "";
        this.saveNo="";
        this.nationality = "";
        this.nationalityId="";
        this.email="";
        this.mobile="";
        this.specialNeeded=null;
        this.dataStatus = false;
        this.errorMsg = "";
        this.needBirthPlace=false;

        // changeData maps placeholders to empty text: a saveNo of "0" becomes "", and a name of
        // "nullAli" becomes "Ali".
        this.civilID = changeData(civilID);
        this.name = changeData(name);
        this.DOB = changeData(DOB);
        this.DOBPlace=changeData(DOBPlace);
        this.geneder = changeData(geneder);
        this.gov = changeData(gov);
        this.govId = changeData(govId);
        this.scale = changeData(scale);
        this.grade = changeData(grade);
        this.savePlace = changeData(savePlace);
        this.scaleId = changeData(scaleId);
        this.gradeId = changeData(gradeId);
        this.savePlaceId = changeData(savePlaceId);
        this.saveDate = changeData(saveDate);
        this.saveNo=changeData(saveNo);
        this.nationality = changeData(nationality);
        this.nationalityId = changeData(nationalityId);
    }

    /**
     * Same as the previous constructor plus specialNeeded. Because that value also passes through
     * changeData, an argument of "null" or "NA" becomes "" rather than null, and checkData then
     * treats it as answered.
     */
    public PersonalObj(String civilID, String name, String DOB, String DOBPlace,String geneder, String gov,String govId, String scale, String grade, String savePlace, String scaleId,String gradeId,String savePlaceId,String saveDate,String saveNo, String nationality, String nationalityId,String specialNeeded) {
        this.civilID = "";
        this.firstName="";
        this.secondName="";
        this.thirdName="";
        this.lastName="";
        this.DOBPlace="";
        this.name = "";
        this.DOB = "";
        this.geneder = "";
        this.gov = "";
        this.govId="";
        this.scale = "";
        this.grade = "";
        this.savePlace = "";
        this.scaleId="";this.gradeId="";this.savePlaceId="";
        this.saveDate = "";
        this.saveNo="";
        this.nationality = "";
        this.nationalityId="";
        this.email="";
        this.mobile="";
        this.specialNeeded=null;
        this.dataStatus = false;
        this.errorMsg = "";
        this.needBirthPlace=false;

        this.civilID = changeData(civilID);
        this.name = changeData(name);
        this.DOB = changeData(DOB);
        this.DOBPlace=changeData(DOBPlace);
        this.geneder = changeData(geneder);
        this.gov = changeData(gov);
        this.govId = changeData(govId);
        this.scale = changeData(scale);
        this.grade = changeData(grade);
        this.savePlace = changeData(savePlace);
        this.scaleId = changeData(scaleId);
        this.gradeId = changeData(gradeId);
        this.savePlaceId = changeData(savePlaceId);
        this.saveDate = changeData(saveDate);
        this.saveNo=changeData(saveNo);
        this.nationality = changeData(nationality);
        this.nationalityId = changeData(nationalityId);
        this.specialNeeded=changeData(specialNeeded);
    }

    /**
     * Like the name-and-contact constructor, but without the government entity. checkBirthPlace
     * decides whether checkData insists on a birth place.
     */
    public PersonalObj(String civilID,String name, String fname,String sname,String tname,String lname, String DOB, String DOBPlace,String geneder, String nationality, String nationalityId,String Email,String Mobile, boolean checkBirthPlace) {
        this.civilID = "";
        this.firstName="";
        this.secondName="";
        this.thirdName="";
        this.lastName="";
        this.DOBPlace="";
        this.name = "";
        this.DOB = "";
        this.geneder = "";
        this.gov = "";
        this.govId="";
        this.scale = "";
        this.grade = "";
        this.savePlace = "";
        this.scaleId="";this.gradeId="";this.savePlaceId="";
        this.saveDate = "";
        this.saveNo="";
        this.nationality = "";
        this.nationalityId="";
        this.email="";
        this.mobile="";
        this.specialNeeded=null;
        this.dataStatus = false;
        this.errorMsg = "";
        this.needBirthPlace=false;

        this.civilID = civilID;
        this.name = name;
        this.DOB = DOB;
        this.DOBPlace=DOBPlace;
        this.geneder = geneder;
        this.nationality = nationality;
        this.nationalityId = nationalityId;
        this.firstName=fname;this.secondName=sname;this.thirdName=tname;this.lastName=lname;
        this.email=Email;this.mobile=Mobile;
        this.needBirthPlace=checkBirthPlace;
    }

    /**
     * Returns the stored answer text, or null when none has been set; the result is a String, not
     * a boolean.
     */
    public String isSpecialNeeded() {
        return specialNeeded;
    }

    public void setSpecialNeeded(String specialNeeded) {
        this.specialNeeded = specialNeeded;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean getNeedBirthPlace()
    {return needBirthPlace;}

    public String getFirstName() {
        return firstName;
    }

    public String getSecondName() {
        return secondName;
    }

    public String getThirdName() {
        return thirdName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNationalityId() {
        return nationalityId;
    }

    public String getSaveNo() {
        return saveNo;
    }

    public void setSaveNo(String saveNo) {
        this.saveNo = saveNo;
    }

    /**
     * Creates an empty record: text fields empty, specialNeeded null, both flags false.
     */
    public PersonalObj() {

        this.civilID = "";
        this.firstName="";
        this.secondName="";
        this.thirdName="";
        this.lastName="";
        this.DOBPlace="";
        this.name = "";
        this.DOB = "";
        this.geneder = "";
        this.gov = "";
        this.govId="";
        this.scale = "";
        this.grade = "";
        this.savePlace = "";
        this.scaleId="";this.gradeId="";this.savePlaceId="";
        this.saveDate = "";
        this.saveNo="";
        this.nationality = "";
        this.nationalityId="";
        this.email="";
        this.mobile="";
        this.specialNeeded=null;
        this.dataStatus = false;
        this.errorMsg = "";
        this.needBirthPlace=false;

    }


    public String getCivilID() {
        return civilID;
    }

    public String getName() {
        return name;
    }

    public String getDOB() {
        return DOB;
    }

    public String getDOBPlace() {
        return DOBPlace;
    }

    public void setDOBPlace(String DOBPlace) {
        this.DOBPlace = DOBPlace;
    }

    public String getGeneder() {
        return geneder;
    }

    public String getGov() {
        return gov;
    }

    public String getScale() {
        return scale;
    }

    public String getGrade() {
        return grade;
    }

    public String getSavePlace() {
        return savePlace;
    }

    public String getSaveDate() {
        return saveDate;
    }

    public String getNationality() {
        return nationality;
    }

    public void setGov(String gov) {
        this.gov = gov;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setSavePlace(String savePlace) {
        this.savePlace = savePlace;
    }

    public void setSaveDate(String saveDate) {
        this.saveDate = saveDate;
    }

    public String getGovId() {
        return govId;
    }

    public void setGovId(String govId) {
        this.govId = govId;
    }

    public String getScaleId() {
        return scaleId;
    }

    public void setScaleId(String scaleId) {
        this.scaleId = scaleId;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getSavePlaceId() {
        return savePlaceId;
    }

    public void setSavePlaceId(String savePlaceId) {
        this.savePlaceId = savePlaceId;
    }

    public boolean isDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(boolean dataStatus) {
        this.dataStatus = dataStatus;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setDOB(String DOB) {
        this.DOB = DOB;
    }

    /**
     * Clears the government entity, scale and grade together with their ids. Save place, date and
     * number are kept.
     */
    public void resetScalesValues(){
        this.gov = "";
        this.govId="";
        this.scale = "";
        this.scaleId="";
        this.grade = "";
        this.gradeId="";
    }

    /**
     * Returns true while the record is incomplete and false once it can be submitted. The if-chain
     * puts only the first missing entry into errorMsg, checked in this order: birth place, gov,
     * scale, grade, specialNeeded. The return expression also tests govId, scaleId and gradeId,
     * which have no message branch of their own, so errorMsg keeps its earlier text when only an
     * id is empty.
     */
    public boolean checkData(){
        if(needBirthPlace && DOBPlace.isEmpty())
        {errorMsg="الرجاء إدخال مكان الميلاد";}
        else if(gov.isEmpty()){
        errorMsg="الرجاء إدخال الجهة الحكومية";}
        else if(scale.isEmpty()){
            errorMsg="الرجاء إدخال السلم";}
        else if(grade.isEmpty()){
            errorMsg="الرجاء إدخال المرتبة";}
        else if(specialNeeded==null){
            errorMsg="الرجاء تحديد إذا كنت من ذوي الاحتياجات خاصة";}
        // Example: with needBirthPlace false and every entry filled except specialNeeded, which is
        // null, the chain sets the special-needs prompt and this returns true.
        return (gov.isEmpty() || govId.isEmpty() || scaleId.isEmpty() || scale.isEmpty() || gradeId.isEmpty() || grade.isEmpty() || (needBirthPlace && DOBPlace.isEmpty() || specialNeeded==null));
    }

    public String getErrorMsg(){return errorMsg;}

    /**
     * Joins the scale and save fields with dashes in a fixed order. For example, gov "A", govId
     * "1" and all others empty gives "A-1--------".
     */
    public String print(){return gov+"-"+govId+"-"+scaleId+"-"+scale+"-"+gradeId+"-"+grade+"-"+saveDate+"-"+saveNo+"-"+savePlace+"-"+savePlaceId;}

    /**
     * A value that is exactly "NA", "0", "NULL" or "null" becomes empty. Otherwise every "null"
     * substring is removed, so "10" is kept, and other case mixes such as "Null" pass through
     * unchanged.
     */
    String changeData(String data){
        return (data.equals("NA") || data.equals("0") || data.equals("NULL") || data.equals("null")?"": data.contains("null")?data.replace("null",""):data);
    }
}
