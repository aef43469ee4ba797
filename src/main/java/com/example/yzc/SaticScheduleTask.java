package com.example.yzc;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

@Configuration      //1.主要用于标记配置类，兼备Component的效果。
@EnableScheduling   // 2.开启定时任务
public class SaticScheduleTask {

    private static final Logger log = LoggerFactory.getLogger(SaticScheduleTask.class);

    @Autowired
    private Order order;

    //1.添加定时任务
    @Scheduled(cron = "10,20,30,40,50 0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31 0,2,5 * * ? ")
    private void configureTasks() {
        log.info("========================================开始抢单========================================================");
        log.info(String.valueOf(System.currentTimeMillis()));
        order.run();
        log.info("=========================================抢单结束=======================================================");
    }

    @Scheduled(cron = "0 40 0,2 * * ? ")
    private void configureTasks1() {
        log.info("========================================修改学员的备注========================================================");
        log.info(String.valueOf(System.currentTimeMillis()));
        order.state();
        log.info("=========================================修改结束=======================================================");
    }

    @Scheduled(cron = "10 0,5,10,20 0,2,5 * * ? ")
    private void login() {
        //获取token
        String login_url = "https://api.school-platform.example/auth/login";
        String login_param = "username=demo_user&password=YOUR_PASSWORD&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET";
        //解析获取token
        String auth = "Bearer " + JSONObject.parseObject(HttpUtils.postByForm(login_url, login_param)).getJSONObject("data").getString("access_token");
        log.info("存入token");

        log.info("======================================登录==========================================================");

        //存入文件中供其他函数使用
        File file = new File("data/token.txt");
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            fileWriter.write(auth);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



}
