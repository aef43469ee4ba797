package com.example.yzc;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;

@Configuration
public class Order {

    private static final Logger log = LoggerFactory.getLogger(Order.class);

    //自动领取学员
    public void run() {
        //从文件中读取刚获取的token
        String auth = "";
        File file = new File("data/token.txt");
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
            BufferedReader bf = new BufferedReader(fileReader);
            String str;
            while ((str = bf.readLine()) != null) {
                auth = str;
            }
            bf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("token=========" + (auth.isEmpty() ? "" : "***"));

        // 获取学员池列表
        String list_url = "";
        JSONArray list_res = null;
        // 获取学员详情
        String getStudentFollowDetail_url = "";
        JSONArray studentDetail_res = null;
        // 领取无忧学员
        String receiveBatch_url = "";
        String receiveBatch_param = "";

        for (int i = 1 ; i <=2 ;i++){
            list_url = "https://api.school-platform.example/lieying-api/student/pool/list"+"?page="+i+"&pageSize=100";
            list_res = JSONObject.parseObject(HttpUtils.getByForm(list_url, auth)).getJSONObject("data").getJSONArray("list");
            System.out.println("学员列表：" + list_res);
            log.info("学员列表：{}", list_res);


            //遍历所有学员，找到适合的
            for (int j = 0; j < list_res.size(); j++) {
                //判断学员上次放弃的类型
                int lastDropType = list_res.getJSONObject(j).getInteger("lastDropType");
                //再判断学员的课程类型是否包含无忧，和所属员工
                String classTypeName = list_res.getJSONObject(j).getString("classTypeName");
                String basicEmployeeName = list_res.getJSONObject(j).getString("basicEmployeeName");
                if (classTypeName.contains("无忧") && !basicEmployeeName.contains("张三") &&  !basicEmployeeName.contains("李四")&& (lastDropType != 1)) {
                    //获取学员编号
                    int studentId = list_res.getJSONObject(j).getInteger("studentId");
                    //是否可以领取
                    Boolean flag = true;
//                    获取学员的跟进情况
                    getStudentFollowDetail_url = "https://api.school-platform.example/lieying-api/student/getStudentFollowDetail" + "?page=1&pageSize=20&system=2&studentId=" + studentId;
                    studentDetail_res = JSONObject.parseObject(HttpUtils.getByForm(getStudentFollowDetail_url, auth)).getJSONObject("data").getJSONArray("list");
                    System.out.println("系统自动放弃的学员详细信息：" + studentDetail_res);
                    log.info("系统自动放弃的学员详细信息："+ studentDetail_res);
//                    遍历记录判断能不能领取
                    for (int k = 0; k < studentDetail_res.size(); k++) {
                        String commentDesc = "可以领取";
                        if (studentDetail_res.getJSONObject(k).containsKey("commentDesc")){
                            commentDesc = studentDetail_res.getJSONObject(k).getString("commentDesc");
                            if (commentDesc == null){
                                commentDesc = "可以领取";
                            }
                        }
                            if (commentDesc.contains("拒接") || commentDesc.contains("不考虑") || commentDesc.contains("朋友推荐，自己不是刚需，不急于拿证") || commentDesc.contains("挺自信有时间学") || commentDesc.contains("不考了") || commentDesc.contains("不需要") || commentDesc.contains("不参加不让再打电话") || commentDesc.contains("非要自己考") || commentDesc.contains("骗人") || commentDesc.contains("别打电话") || commentDesc.contains("没钱") || commentDesc.contains("课程冻结") || commentDesc.contains("不报名") || commentDesc.contains("保障班")|| commentDesc.contains("停机")|| commentDesc.contains("退费")) {
                                flag = false;
                                break;
                            }
                        }


                    //可以领取的情况下
                    if (flag){
                        //领取学员这一条
                        receiveBatch_url = "https://api.school-platform.example/lieying-api/student/pool/receiveBatch";
                        receiveBatch_param = "studentIdList=" + studentId;
                        String receiveBatch_res = HttpUtils.postByForm(receiveBatch_url, auth, receiveBatch_param);
                        System.out.println(receiveBatch_res);
                        log.info("已领取学员{}：{}", receiveBatch_param, receiveBatch_res);
                    }
                }
            }
        }

    }

        public void state(){
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
//            修改学员注释
            String auth = "";
            File file2 = new File("data/token.txt");
            //从文件中读取token
            FileReader fileReader2 = null;
            try {
                fileReader2 = new FileReader(file2);
                BufferedReader bf = new BufferedReader(fileReader2);
                String str;
                while ((str = bf.readLine()) != null) {
                    auth = str;
                }
                bf.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            //学员列表url
            String stulist_url = null;
            JSONArray stulist_res = null;
            //学员详细情况url
            String studetail_url = null;
            JSONArray studetail_res = null;
            //学员跟进情况url
            String stufollow_url = null;

            for (int i = 1 ; i <= 3; i++){
                stulist_url = "https://api.school-platform.example/lieying-api/student/firstConsultingList"+"?page="+i+"&pageSize=100";
                stulist_res = JSONObject.parseObject(HttpUtils.getByForm(stulist_url, auth)).getJSONObject("data").getJSONArray("list");
            for (int j = 0 ; j < stulist_res.size();j++){
                //获取学员编号
                int studentId = stulist_res.getJSONObject(j).getInteger("studentId");
                //获取学员最近一次跟进的时间
                studetail_url = "https://api.school-platform.example/lieying-api/student/getStudentFollowDetail"+"?page=1&pageSize=20&system=2&studentId="+studentId;
                studetail_res = JSONObject.parseObject(HttpUtils.getByForm(studetail_url,auth)).getJSONObject("data").getJSONArray("list");
                //没有跟进记录的学员跳过，不中断其余学员
                if (studetail_res.isEmpty()) continue;
                String followDate = studetail_res.getJSONObject(0).getString("followDate");
                    long timestamp = System.currentTimeMillis();
                    long distanceTime = timestamp - timeToStamp(followDate);
                    //如果大于六天就去跟进
                    if (distanceTime > 432000000 * 1.2){
                        stufollow_url = "https://api.school-platform.example/lieying-api/student/addFollowInfo";
                        String params = "{" +
                                "\"studentId\":" + studentId + "," +
                                "\"level\":" + "\"fh-E\"" +  "," +
                                "\"commentDesc\":" + "\"" + cal.get(Calendar.DAY_OF_MONTH) + "\"" +
                                "}";
                        String student_res = JSONObject.parseObject(HttpUtils.postByJson(stufollow_url,auth,params)).getString("data");
                        if (student_res != null && student_res.contains("true")){
                            log.info("学员：{},上次更新时间：{},本次更新时间为：{},最后更新日期：{}", studentId,followDate,dateFormat.format(cal.getTime()), cal.get(Calendar.DAY_OF_MONTH));
                        }
                    }
                    }
            }

        }


    public static void main(String[] args) {
        new Order().state();
    }

    public long timeToStamp(String timers){
        SimpleDateFormat sf;
        Date d = new Date();
        long timeStamp = 0;
        try {
            sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            d  = sf.parse(timers);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        timeStamp = d.getTime();//毫秒级
        return timeStamp;
    }



}
